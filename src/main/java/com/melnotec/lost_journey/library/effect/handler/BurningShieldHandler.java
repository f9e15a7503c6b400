/*
 * Strikes a burning attacker with magic damage whenever a player under burning shield is hit, and
 * heals the player when that strike kills. It runs on the server for each incoming-damage event.
 * The incoming hit itself is left unchanged, and the return damage scales with the shield's level.
 */
package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber (modid = "lost_journey")
public class BurningShieldHandler {

    // Wraps the registered effect in a holder on each call, because getEffect looks effects up by
    // holder.
    private static Holder<MobEffect> burningShieldHolder() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get());
    }

    @SubscribeEvent
    public static void onPlayerAttacked(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        MobEffectInstance shieldEffect = player.getEffect(burningShieldHolder());
        if (shieldEffect == null) return;

        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;

        // Only living attackers that are already on fire set off the shield.
        if (!attacker.isOnFire()) return;

        // Amplifier 0 is level 1. Levels 1 to 4 deal 5 damage per level, and level 5 jumps to 30.
        int level = shieldEffect.getAmplifier() + 1;
        float shieldDamage = getShieldDamage(level);

        boolean landed = attacker.hurt(player.damageSources().magic(), shieldDamage);

        // hurt reports whether the damage landed, so the 5% heal (1.0 at 20 max health) also needs
        // the attacker dead: only a kill heals.
        if (landed && !attacker.isAlive()) {
            float healAmount = player.getMaxHealth() * 0.05f;
            player.heal(healAmount);
        }
    }

    private static float getShieldDamage(int level) {
        return switch (level) {
            case 1 -> 5.0f;
            case 2 -> 10.0f;
            case 3 -> 15.0f;
            case 4 -> 20.0f;
            case 5 -> 30.0f;
            // Any level above 5 maps to zero damage.
            default -> 0.0f;
        };
    }
}
