// Stand-in for the host class net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, not the real one.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(); // one protocol version in-process: nothing to negotiate
    }
}
