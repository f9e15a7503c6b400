// Stand-in for the host class net.minecraft.world.entity.ai.goal.GoalSelector, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        List<WrappedGoal> removed = new ArrayList<>();
        for (WrappedGoal wrapped : availableGoals) {
            if (filter.test(wrapped.getGoal())) removed.add(wrapped);
        }
        for (WrappedGoal wrapped : removed) {
            if (wrapped.isRunning()) wrapped.stop();
            availableGoals.remove(wrapped);
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    // One selector tick as the game does it: stop goals that can no longer continue, start usable goals
    // whose flags are free or held by a lower-priority interruptable goal, then tick the running goals.
    public void tick() {
        // Copies guard against goals that add or remove goals while they run.
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) wrapped.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() || !availableGoals.contains(wrapped) || !flagsFree(wrapped) || !wrapped.canUse()) continue;
            for (Goal.Flag flag : wrapped.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.stop();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning()) wrapped.tick();
        }
    }

    private boolean flagsFree(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }
}
