// Stand-in for the host class net.minecraft.world.entity.npc.Villager, not the real one.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// MCA's villagers (mca:male_villager, mca:female_villager) are plain villagers of this class.
public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
