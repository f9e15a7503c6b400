package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Melee illager made to break iron golems: it targets iron golems before players and villagers. The
 * GOLEM_SLAYER raid tactic (RaidTactics) gives it extra attack and Resistance.
 */
public class GolemDestroyer extends RaidIllager {
    public GolemDestroyer(EntityType<? extends GolemDestroyer> entityType, Level level) {
        super(entityType, level);
    }

    // Iron golems come first, as the name says.
    @Override
    protected boolean targetsIronGolemsFirst() {
        return true;
    }
}
