package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Illager with 45 health and 6 attack (MobAttributes.flintcaller). It fights in melee, and carries the
 * calamity power that Jade shows.
 */
public class Flintcaller extends CalamityRaidIllager {
    public Flintcaller(EntityType<? extends Flintcaller> entityType, Level level) {
        super(entityType, level);
    }
}
