/*
 * Shortens non-beneficial effects applied to players on the server according to their tenacity
 * attribute. Each added effect's duration is scaled down and written back into the effect instance
 * through reflection, so the effect keeps its new length.
 */
package com.melnotec.lost_journey.library.attribute;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "lost_journey")
public class TenacityHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity() instanceof Player player)) return;

        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;

        MobEffect mobEffect = effect.getEffect().value();
        // Only beneficial effects are skipped, so neutral ones are shortened as well.
        if (mobEffect.isBeneficial()) return;

        double tenacity = player.getAttributeValue(ModAttributes.TENACITY);
        if (tenacity <= 0) return;

        int originalDuration = effect.getDuration();
        // Durations of 1 or less are left alone, including the -1 that marks infinite effects.
        if (originalDuration <= 1) return;

        // 每点韧性缩减 2%，最多缩减 90%
        double reduction = Math.min(tenacity * 0.02, 0.9);
        // Example: tenacity 10 cuts 20%, so 200 ticks become 160. Tenacity 45 hits the 90% cap, so
        // 100 ticks become 10. The cast rounds down, and the result stays at least 1.
        int newDuration = Math.max(1, (int) (originalDuration * (1.0 - reduction)));

        if (newDuration == originalDuration) return;

        LOGGER.info("[Tenacity] 缩减: {} -> {} (缩减 {}%)", originalDuration, newDuration, (int)(reduction * 100));

        try {
            // The field is looked up by the name duration. If it cannot be found or set, the error
            // is logged and the effect keeps its original duration.
            Field durationField = MobEffectInstance.class.getDeclaredField("duration");
            durationField.setAccessible(true);
            durationField.setInt(effect, newDuration);
            LOGGER.info("[Tenacity] 原地修改时长为 {} 成功", newDuration);
        } catch (Exception e) {
            LOGGER.error("[Tenacity] 反射修改失败: {}", e.getMessage());
        }
    }
}
