// Stand-in for the host class net.neoforged.neoforge.client.event.RenderHandEvent, not the real one.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before the local player's first-person hand is drawn; cancelling hides it. */
public class RenderHandEvent extends Event implements ICancellableEvent {
    public RenderHandEvent(InteractionHand hand) {
    }
}
