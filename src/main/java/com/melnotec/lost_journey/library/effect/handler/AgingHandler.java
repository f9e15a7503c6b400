package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * 衰老效果处理器。
 * 当衰老效果的放大等级超过 7 时强制锁定为 7。
 */
@EventBusSubscriber(modid = "lost_journey")
public class AgingHandler {

    /** 衰老的最大放大等级（amplifier） */
    private static final int MAX_AMPLIFIER = 7;

    /**
     * Caps aging at amplifier 7 (displayed level 8) by swapping an over-limit instance for one at
     * the cap, keeping its duration and flags.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        MobEffectInstance instance = event.getEffectInstance();

        // 仅处理衰老效果
        if (instance.getEffect().value() != ModEffects.AGING.get()) {
            return;
        }

        int amplifier = instance.getAmplifier();
        if (amplifier > MAX_AMPLIFIER) {
            // The re-add fires this event again with amplifier 7, which passes the check, so the
            // swap cannot loop.
            LivingEntity entity = event.getEntity();
            // 移除超限的效果
            entity.removeEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGING.get()));
            // 以最大等级重新添加
            entity.addEffect(new MobEffectInstance(
                    BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGING.get()),
                    instance.getDuration(),
                    MAX_AMPLIFIER,
                    instance.isAmbient(),
                    instance.isVisible(),
                    instance.showIcon()
            ));
        }
    }
}
