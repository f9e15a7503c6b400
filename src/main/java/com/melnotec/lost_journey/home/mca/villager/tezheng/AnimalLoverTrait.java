/*
 * Makes a mob seek a nearby listed animal, walk within 5 blocks of it and hug it for wealth.
 * Behavior keeps per-mob state in two maps keyed by the mob's UUID: the current target and a tick
 * cooldown. Each tick it first validates, chases or finishes the target, and only when none
 * remains does it count down the cooldown or scan for a new one.
 */
package com.melnotec.lost_journey.home.mca.villager.tezheng;

import com.melnotec.lost_journey.home.mca.villager.ITraitBehavior;
import com.melnotec.lost_journey.home.mca.villager.ITraitData;
import com.melnotec.lost_journey.home.mca.villager.Trait;
import com.melnotec.lost_journey.home.mca.villager.data.AnimalData;
import com.melnotec.lost_journey.library.effect.ModEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.phys.AABB;

public class AnimalLoverTrait {

    public static class Behavior implements ITraitBehavior {
        private static final double SCAN_RANGE = 10.0;
        private static final double STOP_DISTANCE_SQR = 25.0; // 5^2

        private final Map<UUID, LivingEntity> targets = new HashMap<>();
        private final Map<UUID, Integer> cooldowns = new HashMap<>();

        public int getRemainingCooldown(UUID entityId) {
            return cooldowns.getOrDefault(entityId, 0);
        }

        @Override
        public void addGoals(GoalSelector goalSelector, GoalSelector targetSelector, Mob mob, ITraitData traitData) {
        }

        @Override
        public void tick(Mob mob, ITraitData traitData) {
            if (traitData.getTrait() != Trait.ANIMAL_LOVER) return;
            
            UUID id = mob.getUUID();
            
            // 1. 检查当前目标有效性
            LivingEntity target = targets.get(id);
            if (target != null) {
                // Targets are kept within 10 blocks, but the scan box reaches farther at its
                // corners, so a target picked there is dropped next tick and then waits out the
                // 20-tick pickup cooldown.
                if (!target.isAlive() || mob.distanceToSqr(target) > SCAN_RANGE * SCAN_RANGE || target.hasEffect(ModEffects.MENTAL_DISCOMFORT)) {
                    // 目标丢失或无效 (如目标死亡、跑出范围、目标已被打过心理不适)
                    targets.remove(id);
                    target = null;
                } else {
                    // 检查距离
                    double distSqr = mob.distanceToSqr(target);
                    // Beyond 5 blocks a new path is requested only after the last one finishes,
                    // not every tick.
                    if (distSqr > STOP_DISTANCE_SQR) {
                        // 追逐
                        if (mob.getNavigation().isDone()) {
                            mob.getNavigation().moveTo(target, 1.0);
                        }
                    } else {
                        // 搂抱
                        mob.getNavigation().stop();
                        // 效果：爱心粒子
                        // 注意：只在服务端发送粒子
                        if (mob.level() instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + 1.0, target.getZ(), 5, 0.5, 0.5, 0.5, 0.0);
                            // 20% 概率造成心理不适
                            if (mob.getRandom().nextFloat() < 0.2F) {
                                // The 24000-tick effect keeps the animal out of scans and drops it
                                // as a target until it ends.
                                target.addEffect(new MobEffectInstance(ModEffects.MENTAL_DISCOMFORT, 24000));
                            }
                        }
                        
                        // 给予财富
                        traitData.modifyWealth((float) AnimalData.getValue(target.getType()));
                        // The 90 counts down only while no target is held, so the next scan comes
                        // about 90 ticks after the hug; target is still non-null here, so no scan
                        // runs this tick.
                        targets.remove(id);
                        cooldowns.put(id, 90);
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
                    List<LivingEntity> animals = mob.level().getEntitiesOfClass(LivingEntity.class, area, e -> 
                        e != mob && e.isAlive() && AnimalData.isTarget(e.getType()) && !e.hasEffect(ModEffects.MENTAL_DISCOMFORT)
                    );

                    if (!animals.isEmpty()) {
                        // Chosen uniformly at random, not by distance.
                        LivingEntity newTarget = animals.get(mob.getRandom().nextInt(animals.size()));
                        targets.put(id, newTarget);
                        mob.getNavigation().moveTo(newTarget, 1.0);
                        // Not consumed during the chase; it delays the next scan only if this
                        // target is later lost.
                        cooldowns.put(id, 20);
                    }
                }
            }
        }
    }
}
