/*
 * Drives a mob's attack target from an authorized target id, which it looks up by the mob's own
 * UUID through NecromancerSealHandler. canUse and canContinueToUse run the same check, so the goal
 * runs only while that id resolves to a living entity in a server level. start and each tick
 * resolve the id again and set the target, and stop clears it.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NecromancerMinionGoal extends Goal {
    private final Mob mob;

    public NecromancerMinionGoal(Mob mob) {
        this.mob = mob;
        // The TARGET flag keeps this goal exclusive with other target-selecting goals on the same
        // mob while it runs.
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        UUID targetId = NecromancerSealHandler.getAuthorizedTarget(this.mob.getUUID());
        if (targetId == null) {
            return false;
        }

        if (this.mob.level() instanceof ServerLevel level) {
            Entity target = level.getEntity(targetId);
            // An id with no loaded entity gives null from getEntity, which fails the instanceof
            // check and returns false.
            return target instanceof LivingEntity living && living.isAlive();
        }

        return false;
    }

    @Override
    public boolean canContinueToUse() {
        UUID targetId = NecromancerSealHandler.getAuthorizedTarget(this.mob.getUUID());
        if (targetId == null) {
            return false;
        }

        if (this.mob.level() instanceof ServerLevel level) {
            Entity target = level.getEntity(targetId);
            return target instanceof LivingEntity living && living.isAlive();
        }

        return false;
    }

    @Override
    public void start() {
        this.refreshTarget();
    }

    @Override
    public void tick() {
        // The id is resolved again every tick, so the mob follows a change to its authorized
        // target at once.
        this.refreshTarget();
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
    }

    private void refreshTarget() {
        if (!(this.mob.level() instanceof ServerLevel level)) {
            this.mob.setTarget(null);
            return;
        }

        UUID targetId = NecromancerSealHandler.getAuthorizedTarget(this.mob.getUUID());
        if (targetId == null) {
            this.mob.setTarget(null);
            return;
        }

        Entity target = level.getEntity(targetId);
        if (target instanceof LivingEntity living && living.isAlive()) {
            this.mob.setTarget(living);
        } else {
            this.mob.setTarget(null);
            // With the stale id dropped, the next canContinueToUse returns false, so the goal ends
            // and stop clears the target.
            NecromancerSealHandler.clearAuthorizedTarget(this.mob.getUUID());
        }
    }
}
