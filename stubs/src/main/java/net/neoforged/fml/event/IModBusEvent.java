// Stand-in for the host class net.neoforged.fml.event.IModBusEvent, not the real one.
package net.neoforged.fml.event;

/** Marks the events that are posted on a mod's own bus. */
public interface IModBusEvent {
}
