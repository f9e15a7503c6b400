// Stand-in for the host class net.minecraft.world.item.Rarity, not the real one.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
