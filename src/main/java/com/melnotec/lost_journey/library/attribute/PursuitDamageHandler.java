/*
 * Queues pursuit damage and deals it 20 server ticks later. applyPursuitDamage builds a source of
 * the pursuit damage type, with the direct entity and the player as causes. It doubles the amount
 * for a SilverbaneStarBulletEntity and files the hit in a static map keyed by the tick it is due.
 * onServerTick removes that tick's list and deals each hit to targets still alive.
 */
package com.melnotec.lost_journey.library.attribute;

import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarBulletEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 延迟追罚伤害
 */

@EventBusSubscriber(modid = "lost_journey")
public class PursuitDamageHandler {

    /**
     * This key must exist in the damage type registry, or getHolderOrThrow fails when
     * applyPursuitDamage runs.
     */
    private static final ResourceKey<DamageType> PURSUIT_DAMAGE_KEY =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("lost_journey", "pursuit_damage"));

    private record PendingHurt(LivingEntity target, DamageSource source, float amount) {}

    // 追罚队列：按执行的服务器 tick 分组的待处理伤害
    private static final Map<Integer, List<PendingHurt>> PENDING = new HashMap<>();

    /**
     * 核心追罚效果执行入口
     * @param directEntity 直接造成伤害的实体，银灾之星子弹会使伤害翻倍
     */
    public static void applyPursuitDamage(LivingEntity target, ServerLevel level, Entity directEntity, Player player, float baseDamage) {

        if (directEntity instanceof SilverbaneStarBulletEntity) baseDamage *= 2.0f;

        Holder.Reference<DamageType> damageTypeHolder =
                level.registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(PURSUIT_DAMAGE_KEY);

        DamageSource pursuitSource = new DamageSource(
                damageTypeHolder,
                directEntity,
                player
        );

        // Example: a call during tick 1000 is dealt at the end of tick 1020, one second at 20
        // ticks per second.
        int executeTick = level.getServer().getTickCount() + 20;

        PENDING.computeIfAbsent(executeTick, k -> new ArrayList<>())
                .add(new PendingHurt(target, pursuitSource, baseDamage));
    }

    // 监听服务器 Tick 结束事件，在 20 tick 后执行延迟的追罚伤害
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int currentTick = event.getServer().getTickCount();
        // The list is removed before any damage is dealt. A hurt call that queues more pursuit
        // damage therefore writes to a later key, not to the list being walked.
        List<PendingHurt> list = PENDING.remove(currentTick);

        if (list != null) {
            for (PendingHurt p : list) {
                if (p.target.isAlive()) {
                    p.target.hurt(p.source, p.amount);
                }
            }
        }
    }

    // 判断伤害来源是否为追罚伤害
    public static boolean isPursuitDamage(net.minecraft.world.damagesource.DamageSource source) {
        // Matches on the damage type's message id rather than its registry key, so any type whose
        // message id is pursuit_damage counts.
        return "pursuit_damage".equals(source.type().msgId());
    }
}
