/*
 * A player under knight protection takes no damage from any incoming hit, and each blocked hit
 * costs 100 ticks (5 seconds) of the effect's remaining time. The effect is removed and re-added
 * with the shorter duration and the same amplifier and display flags. For example, with 250 ticks
 * left, hits are blocked at 250, 150 and 50, and the third hit ends the effect.
 */
package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "lost_journey")
public class KnightProtectionHandler {

    private static Holder<MobEffect> getEffectHolder() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.KNIGHT_PROTECTION.get());
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // 确保只在服务端处理
        if (player.level().isClientSide) return;

        Holder<MobEffect> holder = getEffectHolder();
        MobEffectInstance instance = player.getEffect(holder);
        if (instance == null) return;

        // 无敌效果：伤害归零
        event.setAmount(0);

        // 从效果中扣除 5 秒时长
        int newDuration = instance.getDuration() - 100;
        // 移除旧效果
        player.removeEffect(holder);
        // 如果时长仍然大于 0，重新添加剩余时长
        if (newDuration > 0) {
            // Re-adding goes through addEffect, so the added-effect event fires again for this new
            // instance.
            player.addEffect(new MobEffectInstance(
                    holder,
                    newDuration,
                    instance.getAmplifier(),
                    instance.isAmbient(),
                    instance.isVisible(),
                    instance.showIcon()
            ));
        }
        // 如果时长 ≤ 0，效果已不存在，无需操作
    }
}
