// Stand-in for the host class net.minecraft.world.entity.ExperienceOrb, not the real one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // The orb flies to the nearest player within 8 blocks (here half a block a tick) and is taken on touch: its
    // value becomes the player's experience points.
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) return;
        Player player = level().getNearestPlayer(this, 8.0);
        if (player == null || !player.isAlive() || player.isSpectator()) return;
        double dx = player.getX() - getX(), dy = player.getY() - getY(), dz = player.getZ() - getZ();
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d > 0.5) {
            setPos(getX() + dx / d * 0.5, getY() + dy / d * 0.5, getZ() + dz / d * 0.5);
            return;
        }
        player.giveExperiencePoints(value);
        discard();
    }
}
