/*
 * When a wearer of the named mask takes damage caused by an entity, sets every other living entity
 * within 5 blocks on fire for 8 seconds. It also queues a heal for the wearer and a ring of flame
 * particles. A per-player timestamp map enforces a 10-tick cooldown between triggers. The heal and
 * each particle ring run as server tasks rather than inside the damage event.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class SoullessFlameRingHandler {

    private static final int FIRE_DURATION_TICKS = 160;  // 8秒
    private static final double RANGE = 5.0;
    private static final float HEAL_AMOUNT = 2.0f;
    private static final int COOLDOWN_TICKS = 10; 
    private static final int ANIM_TICKS = 12;

    /**
     * Game time of each player's last trigger, keyed by UUID.
     */
    private static final Map<UUID, Long> LAST_TRIGGER_TIME = new ConcurrentHashMap<>();

    private static Optional<ItemStack> findRhs1sredMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return SoullessMask.NAME_RHS1SRED.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage with no causing entity, such as falling or drowning, is ignored.
        if (event.getSource().getEntity() == null) return;

        long gameTime = player.level().getGameTime();
        Long lastTime = LAST_TRIGGER_TIME.get(player.getUUID());
        if (lastTime != null && gameTime - lastTime < COOLDOWN_TICKS) return;
        // The time is stored before the mask check, so any entity-caused hit starts the cooldown,
        // mask or not.
        LAST_TRIGGER_TIME.put(player.getUUID(), gameTime);

        ItemStack mask = findRhs1sredMask(player).orElse(null);
        if (mask == null) return;
        // Example: a multiplier attribute of 1.5 heals 3 health instead of 2.
        float healAmount = HEAL_AMOUNT * (float) player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);

        double range = RANGE;
        ServerLevel serverLevel = (ServerLevel) player.level();

        // 交给服务器稍后执行回血，在本次伤害结算之后加血
        serverLevel.getServer().tell(new TickTask(2, () -> {
            if (player.isAlive()) {
                player.heal(healAmount);
            }
        }));

        // The search area is the player's bounding box grown by 5 in each direction; it is a box,
        // not a sphere, so its corners reach farther than 5 blocks.
        AABB area = player.getBoundingBox().inflate(range);
        List<LivingEntity> targets = player.level().getEntitiesOfClass(
                LivingEntity.class, area,
                e -> e != player && e.isAlive() && !e.isRemoved()
        );

        for (LivingEntity target : targets) {
            // This overwrites any longer burn the target already has.
            target.setRemainingFireTicks(FIRE_DURATION_TICKS);
        }

        playFlameRingAnimation(serverLevel, player.getX(), player.getY(), player.getZ(), range);
    }

    /** 逐圈向外扩散的火焰环动画 */
    private static void playFlameRingAnimation(ServerLevel level, double cx, double cy, double cz, double maxRadius) {
        int steps = ANIM_TICKS;
        // Example: radius 5 over 12 steps gives about 0.417 per step, so the rings span roughly
        // 0.42 to 5.0.
        double stepSize = maxRadius / steps;
        for (int tick = 0; tick < steps; tick++) {
            double r = stepSize * (tick + 1);
            // Each task is queued with its step index as its tick and spawns one ring.
            level.getServer().tell(new TickTask(tick, () -> {
                spawnFlameRing(level, cx, cy, cz, r);
            }));
        }
    }

    /** 在单个半径上生成火焰粒子环 */
    private static void spawnFlameRing(ServerLevel level, double cx, double cy, double cz, double radius) {
        int particlesPerRing = 16;
        double heightOffset = 1.0;

        // 纯火焰粒子，两圈同心环
        for (int ring = 0; ring < 2; ring++) {
            // The second ring sits 0.3 inside the first; a negative radius skips it.
            double r = radius - ring * 0.3;
            if (r < 0) continue;
            for (int i = 0; i < particlesPerRing; i++) {
                double angle = 2 * Math.PI * i / particlesPerRing;
                // A count of 0 with zero offsets and speed spawns one still particle at each of
                // the 16 points, one block above the given height.
                level.sendParticles(ParticleTypes.FLAME,
                        cx + r * Math.cos(angle),
                        cy + heightOffset,
                        cz + r * Math.sin(angle),
                        0, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
