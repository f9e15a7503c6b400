/*
 * Restores an entity's health to its maximum the moment its fragrance effect runs out, only on the
 * server, and logs the heal for players.
 */
package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "lost_journey")
public class FragranceHandler {

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        Holder<MobEffect> effectHolder = event.getEffectInstance().getEffect();

        // 仅处理清香效果
        if (effectHolder.value() != ModEffects.FRAGRANCE.get()) {
            return;
        }

        LivingEntity entity = event.getEntity();
        // Health is set only on the server, which owns entity health.
        if (entity.level().isClientSide) return;

        // 效果结束时立即回满生命值
        entity.setHealth(entity.getMaxHealth());

        // Non-player entities are healed as well; only the log line is limited to players.
        if (entity instanceof ServerPlayer player) {
            lost_journey.LOGGER.debug("[清香效果] 玩家 {} 清香效果结束，生命值已回满", player.getName().getString());
        }
    }
}
