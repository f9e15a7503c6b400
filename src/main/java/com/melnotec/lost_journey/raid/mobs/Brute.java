package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Melee illager with a heavy hit (60 health, 14 attack in MobAttributes.brute). It has no skill: it walks
 * to its village centre and fights players, iron golems and villagers in melee.
 */
public class Brute extends RaidIllager {
    public Brute(EntityType<? extends Brute> entityType, Level level) {
        super(entityType, level);
    }
}
