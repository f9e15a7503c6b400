package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Armoured melee illager (50 health, 9 armor, 7 attack in MobAttributes.imperialVanguard). It fights in
 * melee, and carries the calamity power that Jade shows.
 */
public class ImperialVanguard extends CalamityRaidIllager {
    public ImperialVanguard(EntityType<? extends ImperialVanguard> entityType, Level level) {
        super(entityType, level);
    }
}
