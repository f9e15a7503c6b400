/*
 * Per-trait hooks, with one instance per trait held by MCAIntegration. Only addGoals must be
 * implemented; the other hooks default to doing nothing or to PASS.
 */
package com.melnotec.lost_journey.home.mca.villager;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;

// ============================================================
//  特质行为接口
// ============================================================

/**
 * 特质行为接口。
 */
public interface ITraitBehavior {

    /**
     * 注册 AI goals。
     */
    void addGoals(GoalSelector goalSelector, GoalSelector targetSelector,
                  Mob mob, ITraitData data);

    /**
     * In the shown integration this runs on the server once every 20 ticks for each villager, not
     * on every tick.
     */
    default void tick(Mob mob, ITraitData data) {}

    default InteractionResult onInteract(Mob mob, Player player,
                                          InteractionHand hand, ITraitData data) {
        // PASS leaves the interaction unhandled, so other handlers still get their turn.
        return InteractionResult.PASS;
    }

    default void onDailyReset(ITraitData data) {}

    default void onRaidVictory(ITraitData data) {}
}
