package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The necromancer illager (id necromancer; 35 health, 3 attack in MobAttributes.necromancer). Nothing gives
 * it a spell, so it fights in melee like the other raid mobs.
 */
public class NecromancerIllager extends RaidIllager {
    public NecromancerIllager(EntityType<? extends NecromancerIllager> entityType, Level level) {
        super(entityType, level);
    }
}
