package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * 激怒效果处理器。
 * 叠层逻辑：同名效果重叠时等级+1，最大显示等级为 25。
 */
@EventBusSubscriber(modid = "lost_journey")
public class FuryHandler {

    /** 激怒的最大显示等级（内部 amplifier 为 24） */
    private static final int MAX_LEVEL = 25;

    /**
     * Stacking: a repeat Fury adds exactly one level to the existing one, whatever amplifier the
     * new instance carries, up to level 25.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        MobEffectInstance newEffect = event.getEffectInstance();

        // 仅处理激怒效果
        Holder<MobEffect> effectHolder = newEffect.getEffect();
        if (effectHolder.value() != ModEffects.FURY.get()) {
            return;
        }

        LivingEntity entity = event.getEntity();
        Holder<MobEffect> furyHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FURY.get());
        MobEffectInstance existing = entity.getEffect(furyHolder);

        // 如果已存在激怒效果，且不是当前刚添加的这个实例（避免重复处理）
        if (existing != null && existing != newEffect) {
            int currentLevel = existing.getAmplifier() + 1; // 转换为显示等级
            // Example: existing amplifier 3 (level 4) becomes level 5, amplifier 4; at level 25 it
            // stays 25.
            int newLevel = currentLevel + 1; // 新叠加等级
            if (newLevel > MAX_LEVEL) {
                newLevel = MAX_LEVEL;
            }
            // Added is posted before the game merges the new instance into the existing one, so the
            // new instance is raised in place: the merge then takes its level and its duration.
            try {
                java.lang.reflect.Field amplifierField = MobEffectInstance.class.getDeclaredField("amplifier");
                amplifierField.setAccessible(true);
                amplifierField.setInt(newEffect, newLevel - 1); // 注意：MobEffectInstance 的等级是 0-based
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // 如果不存在，新效果会被原样添加（等级由调用者指定）
    }
}
