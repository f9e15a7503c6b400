/*
 * Makes a mob find the nearest item frame holding an item listed in WineData, walk within 2
 * blocks, empty the frame and gain the item's value as wealth. Behavior keeps per-mob target
 * frames and tick cooldowns in maps keyed by the mob's UUID. Each tick it first validates, chases
 * or finishes the current frame, and only without one does it count down the cooldown or scan
 * again.
 */
package com.melnotec.lost_journey.home.mca.villager.tezheng;

import com.melnotec.lost_journey.home.mca.villager.ITraitBehavior;
import com.melnotec.lost_journey.home.mca.villager.ITraitData;
import com.melnotec.lost_journey.home.mca.villager.Trait;
import com.melnotec.lost_journey.home.mca.villager.data.WineData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class DrunkardTrait {

    public static class Behavior implements ITraitBehavior {
        private static final double SCAN_RANGE = 12.0;
        private static final double STOP_DISTANCE_SQR = 4.0;
        private final Map<UUID, ItemFrame> targets = new HashMap<>();
        private final Map<UUID, Integer> cooldowns = new HashMap<>();

        public int getRemainingCooldown(UUID entityId) {
            return cooldowns.getOrDefault(entityId, 0);
        }

        @Override
        public void addGoals(GoalSelector goalSelector, GoalSelector targetSelector, Mob mob, ITraitData traitData) {
        }

        @Override
        public void tick(Mob mob, ITraitData traitData) {
            if (traitData.getTrait() != Trait.DRUNKARD) return;

            UUID id = mob.getUUID();
            
            // 1. 检查并处理当前目标
            ItemFrame target = targets.get(id);
            if (target != null) {
                // A frame stays valid while not removed and within 12 blocks, and its item is read
                // only then. A frame that was emptied or refilled with an unlisted item drops the
                // target, for example after another mob drank from it first.
                boolean valid = !target.isRemoved() && mob.distanceToSqr(target.position()) <= SCAN_RANGE * SCAN_RANGE;
                ItemStack stack = valid ? target.getItem() : ItemStack.EMPTY;
                
                if (!valid || stack.isEmpty() || !WineData.isWine(stack)) {
                    targets.remove(id);
                    target = null;
                } else {
                    // 追逐逻辑
                    double distSqr = mob.distanceToSqr(target.position());
                    // A limit of 4 means the mob drinks once within 2 blocks; farther away it
                    // re-paths only after the last path finishes.
                    if (distSqr > STOP_DISTANCE_SQR) {
                        if (mob.getNavigation().isDone()) {
                            mob.getNavigation().moveTo(target, 1.0);
                        }
                    } else {
                        // 抵达并喝酒
                        int wineValue = WineData.getValue(stack);
                        mob.getNavigation().stop();
                        // 喝酒效果
                        target.setItem(ItemStack.EMPTY);
                        // 喝酒也给财富
                        traitData.modifyWealth(wineValue);

                        if (mob.level() instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + 1.5, mob.getZ(), 8, 0.5, 0.5, 0.5, 0.0);
                        }
                        targets.remove(id);
                        // The 60 counts down only while no frame is targeted, so the next scan
                        // comes about 60 ticks after drinking; target is still non-null here, so
                        // no scan runs this tick.
                        cooldowns.put(id, 60); 
                    }
                }
            }

            // 2. 寻找新目标 (冷却期过后)
            if (target == null) {
                int cd = cooldowns.getOrDefault(id, 0);
                if (cd > 0) {
                    cooldowns.put(id, cd - 1);
                } else {
                    AABB area = mob.getBoundingBox().inflate(SCAN_RANGE);
                    // The scan box can reach past 12 blocks at its corners; frames there are
                    // dropped on the next tick.
                    List<ItemFrame> frames = mob.level().getEntitiesOfClass(ItemFrame.class, area, frame -> {
                        if (frame.isRemoved() || !frame.isAlive()) return false;
                        ItemStack stack = frame.getItem();
                        return !stack.isEmpty() && WineData.isWine(stack);
                    });

                    if (!frames.isEmpty()) {
                        // Nearest frame by squared distance, unlike the animal lover's random
                        // pick.
                        target = frames.stream()
                            .min((a, b) -> Double.compare(mob.distanceToSqr(a.position()), mob.distanceToSqr(b.position())))
                            .orElse(null);
                        if (target != null) {
                            targets.put(id, target);
                            mob.getNavigation().moveTo(target, 1.0);
                            // These 40 ticks are not counted down during the chase; they delay the
                            // next scan only if this frame is lost.
                            cooldowns.put(id, 40);
                        }
                    }
                }
            }
        }
    }
}
