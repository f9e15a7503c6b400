package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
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
     * Caps aging at amplifier 7 (displayed level 8) by lowering an over-limit instance to the cap
     * before the game stores it (or merges it into the aging already there).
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
            // Added is posted before the new instance is stored, so a removed-and-re-added instance
            // would be overwritten by this one; it is lowered in place instead.
            try {
                java.lang.reflect.Field amplifierField = MobEffectInstance.class.getDeclaredField("amplifier");
                amplifierField.setAccessible(true);
                amplifierField.setInt(instance, MAX_AMPLIFIER);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
