// Stand-in for the host class net.minecraft.world.entity.raid.Raider, not the real one.
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

// Vanilla raids are not run by the stand-in, so the raid hooks do nothing by default.
public abstract class Raider extends Monster {
    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public void applyRaidBuffs(ServerLevel level, int wave, boolean hasCaptain) {
    }

    public boolean canBeLeader() {
        return true;
    }

    public SoundEvent getCelebrateSound() {
        return null;
    }
}
