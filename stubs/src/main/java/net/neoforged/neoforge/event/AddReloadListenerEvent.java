// Stand-in for the host class net.neoforged.neoforge.event.AddReloadListenerEvent, not the real one.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * Ignores the registry access, which NeoForge's event keeps for getRegistryAccess.
     */
    public AddReloadListenerEvent(RegistryAccess registryAccess) {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
