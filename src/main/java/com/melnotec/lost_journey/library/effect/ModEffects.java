/*
 * Registers the mod's mob effects under the lost_journey namespace through one deferred register,
 * which must be attached to the mod event bus through register before any supplier here can be
 * used. Each effect class only passes a category and a particle color to MobEffect. Four effects
 * also carry one percentage attribute modifier that the game applies while the effect is active.
 * The rest do nothing by themselves; handlers that compare an instance's effect with these
 * suppliers give some of them behavior.
 */
package com.melnotec.lost_journey.library.effect;

import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {

    /**
     * Entries are created lazily: each supplier below has a value only after this register has
     * been attached by register and the game has run its registry event.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "lost_journey");

    /**
     * Resolved once at class load and shared by all four modifiers. Each amount is multiplied by
     * amplifier + 1 when applied. With a total-multiplying operation, aging level 1 turns 20 max
     * health into 20 × 0.9 = 18. Level 8 (amplifier 7, the aging handler's cap) gives 20 × (1 −
     * 0.8) = 4.
     */
    private static final AttributeModifier.Operation MULTIPLY_TOTAL = getMultiplyTotalOperation();

    /**
     * Returns the constant whose name matches. If none does, it returns the third constant in
     * declaration order, so the lookup does not throw while the enum has at least three constants.
     */
    private static AttributeModifier.Operation getMultiplyTotalOperation() {
        for (AttributeModifier.Operation op : AttributeModifier.Operation.values()) {
            if (op.name().equals("MULTIPLY_TOTAL")) {
                return op;
            }
        }
        return AttributeModifier.Operation.values()[2];
    }

    public static class AgingEffect extends MobEffect {
        public AgingEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class ArmorReductionEffect extends MobEffect {
        public ArmorReductionEffect(MobEffectCategory category, int color) {
            super(category, color);
        }

        /**
         * Returning true keeps the effect on the entity; returning false would make the game
         * remove it before its duration ends.
         */
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            return true;
        }

        /**
         * Asks for a tick on every game tick at any duration or amplifier, though the tick itself
         * changes nothing; the armor cut comes only from the modifier.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }
    }

    public static class FuryEffect extends MobEffect {
        public FuryEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class HeavyInjuryEffect extends MobEffect {
        public HeavyInjuryEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class KnightProtectionEffect extends MobEffect {
        public KnightProtectionEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class TimeAccelerationEffect extends MobEffect {
        public TimeAccelerationEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class DoomsdayEffect extends MobEffect {
        public DoomsdayEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class BurningShieldEffect extends MobEffect {
        public BurningShieldEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class MentalDiscomfortEffect extends MobEffect {
        public MentalDiscomfortEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class FragranceEffect extends MobEffect {
        public FragranceEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static class DeathBreathEffect extends MobEffect {
        public DeathBreathEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    // ==================== 效果注册 ====================

    public static final Supplier<MobEffect> AGING =
            MOB_EFFECTS.register("aging", () -> new AgingEffect(MobEffectCategory.HARMFUL, 0x808080)
                    .addAttributeModifier(
                            Attributes.MAX_HEALTH,
                            ResourceLocation.fromNamespaceAndPath("lost_journey", "aging"),
                            -0.10,
                            MULTIPLY_TOTAL
                    )
            );

    /**
     * Armor drops 5% per level. For example, amplifier 1 gives 0.05 × 2 = −0.10, so 10 armor
     * becomes 9 under a total-multiplying operation.
     */
    public static final Supplier<MobEffect> ARMOR_REDUCTION =
            MOB_EFFECTS.register("armor_reduction", () -> new ArmorReductionEffect(MobEffectCategory.HARMFUL, 0x555555)
                    .addAttributeModifier(
                            Attributes.ARMOR,
                            ResourceLocation.fromNamespaceAndPath("lost_journey", "armor_reduction"),
                            -0.05,
                            MULTIPLY_TOTAL
                    )
            );

    /**
     * Attack speed rises 10% per level. At the fury handler's cap of level 25 the amount is 2.5,
     * so attack speed becomes 3.5 times its value.
     */
    public static final Supplier<MobEffect> FURY =
            MOB_EFFECTS.register("fury", () -> new FuryEffect(MobEffectCategory.BENEFICIAL, 0xFFAA00)
                    .addAttributeModifier(
                            Attributes.ATTACK_SPEED,
                            ResourceLocation.fromNamespaceAndPath("lost_journey", "fury"),
                            0.10,
                            MULTIPLY_TOTAL
                    )
            );

    /**
     * Each level lowers the mod's HEAL_RATE attribute by 20%, so at level 5 the factor is 1 − 1.0
     * = 0.
     */
    public static final Supplier<MobEffect> HEAVY_INJURY =
            MOB_EFFECTS.register("heavy_injury", () -> new HeavyInjuryEffect(MobEffectCategory.HARMFUL, 0x8B0000)
                    .addAttributeModifier(
                            ModAttributes.HEAL_RATE,
                            ResourceLocation.fromNamespaceAndPath("lost_journey", "heavy_injury"),
                            -0.20,
                            MULTIPLY_TOTAL
                    )
            );

    /**
     * No modifier: damage immunity comes from the knight protection handler, which checks for this
     * effect on every incoming hit.
     */
    public static final Supplier<MobEffect> KNIGHT_PROTECTION =
            MOB_EFFECTS.register("knight_protection", () -> new KnightProtectionEffect(MobEffectCategory.BENEFICIAL, 0xFFD700));

    public static final Supplier<MobEffect> DOOMSDAY =
            MOB_EFFECTS.register("doomsday", () -> new DoomsdayEffect(MobEffectCategory.HARMFUL, 0xDC143C));

    /**
     * No modifier: retaliation damage comes from the burning shield handler.
     */
    public static final Supplier<MobEffect> BURNING_SHIELD =
            MOB_EFFECTS.register("burning_shield", () -> new BurningShieldEffect(MobEffectCategory.BENEFICIAL, 0xFF4500));

    /**
     * Typed as a DeferredHolder of the concrete class, so get returns a MentalDiscomfortEffect
     * without a cast, and the field can still be used as a Holder.
     */
    public static final DeferredHolder<MobEffect, MentalDiscomfortEffect> MENTAL_DISCOMFORT =
            MOB_EFFECTS.register("mental_discomfort", () -> new MentalDiscomfortEffect(MobEffectCategory.HARMFUL, 0x6B3FA0));

    /**
     * Its full heal on expiry is done by the fragrance handler.
     */
    public static final Supplier<MobEffect> FRAGRANCE =
            MOB_EFFECTS.register("fragrance", () -> new FragranceEffect(MobEffectCategory.BENEFICIAL, 0x98FB98));

    /**
     * Its mob summoning on expiry is done by the death breath handler.
     */
    public static final DeferredHolder<MobEffect, DeathBreathEffect> DEATH_BREATH =
            MOB_EFFECTS.register("death_breath", () -> new DeathBreathEffect(MobEffectCategory.HARMFUL, 0x2F1F3F));

    /**
     * Call once with the mod event bus during mod construction; without it, none of the suppliers
     * above ever get a value.
     */
    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}
