// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializers, not the real one.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
}
