// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantment, not the real one.
package net.minecraft.world.item.enchantment;

// A datapack registry type; the mod only names it for an empty DeferredRegister.
public final class Enchantment {
}
