// Stand-in for the host class net.minecraft.network.syncher.EntityDataAccessor, not the real one.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
