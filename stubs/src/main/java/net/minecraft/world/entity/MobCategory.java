// Stand-in for the host class net.minecraft.world.entity.MobCategory, not the real one.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
