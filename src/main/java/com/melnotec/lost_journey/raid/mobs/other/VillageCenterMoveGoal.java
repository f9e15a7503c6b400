/*
 * An AI goal that walks a mob without a target to a village center. Once the mob is within two
 * blocks of the center, the goal looks for the nearest player, villager or iron golem and makes it
 * the mob's target. With no target found, the mob wanders a few blocks around the center. The
 * center comes from the constructor, from setVillageBounds, or from the mob itself when it
 * implements IVillageCenterHolder. The goal ends when the mob gets a target or after 15 failed
 * steps in a row.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public class VillageCenterMoveGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;
    /**
     * Can be null. In that case start() tries to read it from the holder interface, and a center
     * still missing counts as a failed attempt.
     */
    private BlockPos villageCenter;
    private int villageRadius = 20;
    /**
     * Reset to zero by each successful path or target choice, so only unbroken runs of failures
     * end the goal.
     */
    private int failedAttempts = 0;
    private static final int MAX_FAILED_ATTEMPTS = 15;
    private static final int SEARCH_RANGE = 64; // 搜索目标范围
    /**
     * Compared against squared distance, so "reached" means a squared distance of at most 4.0.
     */
    private static final double CENTER_REACHED_DISTANCE = 2.0;

    public VillageCenterMoveGoal(Mob mob, double speedModifier) {
        this(mob, speedModifier, null);
    }

    public VillageCenterMoveGoal(Mob mob, double speedModifier, BlockPos villageCenter) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.villageCenter = villageCenter;
        // Claims only the MOVE flag, so goals that use other flags, such as targeting, can run
        // alongside this one.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    public void setVillageBounds(BlockPos center, int radius) {
        this.villageCenter = center;
        this.villageRadius = radius;
    }

    @Override
    public boolean canUse() {
        if (this.mob.getTarget() != null) return false;

        if (villageCenter != null) return true;
        if (mob instanceof IVillageCenterHolder holder) {
            return holder.getVillageCenter() != null;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return this.mob.getTarget() == null &&
                failedAttempts < MAX_FAILED_ATTEMPTS;
    }

    @Override
    public void start() {
        failedAttempts = 0;
        // The center is copied from the holder once and then kept. Later changes made through the
        // holder do not reach this goal unless setVillageBounds is called.
        if (villageCenter == null && mob instanceof IVillageCenterHolder holder) {
            villageCenter = holder.getVillageCenter();
        }
        moveToCenterOrSearchTarget();
    }

    @Override
    public void tick() {
        if (this.mob.getTarget() != null) {
            return;
        }

        // Plans a new step only when the current path has finished. This avoids recomputing a path
        // on every tick.
        if (this.mob.getNavigation().isDone()) {
            moveToCenterOrSearchTarget();
        }
    }

    private void moveToCenterOrSearchTarget() {
        if (villageCenter == null) {
            failedAttempts++;
            return;
        }

        // 检查是否到达村庄中心
        double distanceToCenter = this.mob.position().distanceToSqr(villageCenter.getCenter());
        // For example, a mob 1.5 blocks from the center has a squared distance of 2.25, which is
        // at most 4.0, so it counts as at the center.
        boolean atCenter = distanceToCenter <= CENTER_REACHED_DISTANCE * CENTER_REACHED_DISTANCE;

        if (atCenter) {
            // 在中心位置，搜索目标
            LivingEntity target = findAttackTarget();
            if (target != null) {
                // Setting a target makes canContinueToUse return false, which ends this goal so
                // targeting goals can take over.
                this.mob.setTarget(target);
                failedAttempts = 0;
            } else {
                // 没有目标，在中心附近随机移动
                BlockPos wanderPos = findRandomPosNearCenter(5);
                if (wanderPos != null) {
                    // The second argument lets the path end within one block of the chosen
                    // position.
                    Path path = this.mob.getNavigation().createPath(wanderPos, 1);
                    if (path != null) {
                        this.mob.getNavigation().moveTo(path, this.speedModifier);
                        failedAttempts = 0;
                    } else {
                        failedAttempts++;
                    }
                } else {
                    failedAttempts++;
                }
            }
        } else {
            // 移动到村庄中心
            Path path = this.mob.getNavigation().createPath(villageCenter, 1);
            if (path != null) {
                this.mob.getNavigation().moveTo(path, this.speedModifier);
                failedAttempts = 0;
            } else {
                failedAttempts++;
            }
        }
    }

    private LivingEntity findAttackTarget() {
        // The box around a single block is grown by 64 on every side, giving a cube 129 blocks
        // wide. It is centered on the village, not on the mob.
        AABB searchBox = new AABB(villageCenter).inflate(SEARCH_RANGE);

        List<LivingEntity> potentialTargets = this.mob.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                entity -> (entity instanceof Player && !((Player) entity).isCreative() && !((Player) entity).isSpectator()) ||
                        entity instanceof Villager ||
                        entity instanceof IronGolem
        );

        LivingEntity nearest = null;
        double minDistance = Double.MAX_VALUE;

        for (LivingEntity entity : potentialTargets) {
            // Skips mobs of the same entity type, so allied raiders of one kind never pick each
            // other.
            if (entity.getType() == this.mob.getType()) continue;

            // The distance is measured from the mob, so the nearest candidate to the mob wins even
            // if others are nearer the center.
            double dist = this.mob.distanceToSqr(entity);
            if (dist < minDistance) {
                minDistance = dist;
                nearest = entity;
            }
        }

        return nearest;
    }

    private BlockPos findRandomPosNearCenter(int radius) {
        for (int i = 0; i < 10; i++) {
            // With radius 5, nextInt(10) gives 0 to 9, so the offsets run from -5 to 4 on each
            // axis.
            int dx = this.mob.getRandom().nextInt(radius * 2) - radius;
            int dz = this.mob.getRandom().nextInt(radius * 2) - radius;
            BlockPos candidate = villageCenter.offset(dx, 0, dz);

            // A spot counts as standable when the block below is solid and the block there and the
            // one above it are air, which leaves two clear blocks. After ten misses, null is
            // returned.
            if (this.mob.level().getBlockState(candidate.below()).isSolid() &&
                    this.mob.level().getBlockState(candidate).isAir() &&
                    this.mob.level().getBlockState(candidate.above()).isAir()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Implemented by mobs that store their own village center, so canUse and start can find it
     * when none was passed in.
     */
    public interface IVillageCenterHolder {
        BlockPos getVillageCenter();
        void setVillageCenter(BlockPos center);
    }
}
