// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializer, not the real one.
package net.minecraft.network.syncher;

// Values are shared in-process, so a serializer only marks the value type.
public interface EntityDataSerializer<T> {
}
