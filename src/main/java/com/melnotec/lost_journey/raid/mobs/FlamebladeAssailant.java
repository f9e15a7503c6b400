package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Melee illager, the strongest of the raid set (180 health, 16 attack in MobAttributes.flamebladeAssailant).
 * It has no skill beyond melee, and carries the calamity power that Jade shows.
 */
public class FlamebladeAssailant extends CalamityRaidIllager {
    public FlamebladeAssailant(EntityType<? extends FlamebladeAssailant> entityType, Level level) {
        super(entityType, level);
    }
}
