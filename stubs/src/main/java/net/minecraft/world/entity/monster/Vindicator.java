// Stand-in for the host class net.minecraft.world.entity.monster.Vindicator, not the real one.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Vindicator extends AbstractIllager {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // No door breaking or axe here, unlike the game's vindicator.
        addMeleeGoals(this, Player.class, AbstractVillager.class, IronGolem.class);
    }
}
