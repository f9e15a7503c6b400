package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Melee illager (52 health, 6 armor, 11 attack in MobAttributes.crusher). It has no skill: it walks to its
 * village centre and fights players, iron golems and villagers in melee.
 */
public class Crusher extends RaidIllager {
    public Crusher(EntityType<? extends Crusher> entityType, Level level) {
        super(entityType, level);
    }
}
