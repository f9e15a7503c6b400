// Stand-in for the host class net.minecraft.world.entity.ai.goal.FloatGoal, not the real one.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

import java.util.EnumSet;

// Swimming up in water. The stand-in's world has no fluids, so a mob is never in water and this never runs.
public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
