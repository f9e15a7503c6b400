/*
 * Pushes living entities away from a wearer of the SoullessMask named NAME_MENGSHU, on the server,
 * every 10 ticks. Entities within 4 blocks of the wearer are knocked back with a fixed
 * PUSH_STRENGTH. The push skips any Mob whose target is the wearer and any entity whose last
 * attacker was the wearer. Enemies already fighting the wearer are therefore left in reach.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * - 佩戴时每10tick推开4格内所有未以佩戴者为目标的生物
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessMengshuHandler {

    private static final String NAME = SoullessMask.NAME_MENGSHU;
    private static final double RADIUS = 4.0;
    private static final double PUSH_STRENGTH = 0.6;

    /**
     * True when findMask finds a SoullessMask with the trimmed name NAME in any Curios slot.
     */
    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    /** 判断生物是否与佩戴者交战（追踪佩戴者或最近被佩戴者攻击） */
    private static boolean isTargetingPlayer(LivingEntity entity, Player player) {
        // 生物正在追踪此玩家
        if (entity instanceof Mob mob && mob.getTarget() == player) return true;
        // 此玩家最近攻击过该生物
        if (entity.getLastHurtByMob() == player) return true;
        return false;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasMask(player)) return;

        // 每 10 tick 执行一次
        if (player.tickCount % 10 != 0) return;

        // 每10 tick推开4格内所有非目标生物
        double radiusSq = RADIUS * RADIUS;
        // The inflated box is a cheap first cut. The squared-distance test then trims its corners
        // to a 4-block radius, measured between entity positions.
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RADIUS),
                e -> e != player && e.isAlive() && e.distanceToSqr(player) <= radiusSq
                        && !isTargetingPlayer(e, player))) {
            // dx and dz point from the entity toward the player. Knockback moves the entity
            // against the given direction, so it is pushed away from the wearer, and knockback
            // resistance still scales the push.
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            entity.knockback(PUSH_STRENGTH, dx, dz);
        }
    }
}
