// Stand-in for the host class net.minecraft.world.entity.projectile.FireworkRocketEntity, not the real one.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Rises with growing speed and bursts (is removed) after its lifetime of 10-21 ticks.
public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        // Stack ignored; the game adds 10 ticks per flight-duration level, so each rocket here
        // burns as if it had none.
        this.lifetime = 10 + random.nextInt(6) + random.nextInt(7);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 old = getDeltaMovement();
        Vec3 delta = new Vec3(old.x * 1.15, old.y + 0.04, old.z * 1.15);
        setDeltaMovement(delta);
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
        if (++life > lifetime && !level().isClientSide()) {
            level().broadcastEntityEvent(this, (byte) 17);
            discard();
        }
    }
}
