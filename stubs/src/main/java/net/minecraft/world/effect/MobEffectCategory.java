// Stand-in for the host class net.minecraft.world.effect.MobEffectCategory, not the real one.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
