// Stand-in for the host class net.minecraft.world.entity.PathfinderMob, not the real one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    // Stand-in helper for vanilla fighters: hit the target in melee, strike back when hurt, hunt the prey
    // classes in order (ranged, flying and spell attacks are all melee here).
    @SafeVarargs
    protected static void addMeleeGoals(PathfinderMob mob, Class<? extends LivingEntity>... prey) {
        mob.goalSelector.addGoal(2, new MeleeAttackGoal(mob, 1.0, false));
        mob.targetSelector.addGoal(1, new HurtByTargetGoal(mob));
        int priority = 2;
        for (Class<? extends LivingEntity> type : prey) {
            mob.targetSelector.addGoal(priority++, new NearestAttackableTargetGoal<>(mob, type, true));
        }
    }
}
