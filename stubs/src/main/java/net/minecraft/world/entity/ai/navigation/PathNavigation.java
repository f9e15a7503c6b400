// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation, not the real one.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;

// Moves the mob straight toward the path's end a bit each tick (no blocks in the way are considered).
public class PathNavigation {
    protected final Mob mob;
    @Nullable
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        // Only a null position gives null here, and the entity version never does; the game's
        // pathfinder also gives null when no path to the spot is found.
        return pos == null ? null : new Path(pos, Vec3.atBottomCenterOf(pos), accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return new Path(entity.blockPosition(), entity.position(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(new Path(BlockPos.containing(x, y, z), new Vec3(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        if (path == null) return false;
        if (reached(path)) {
            this.path = null;
            return false;
        }
        return true;
    }

    public boolean isDone() {
        return path == null;
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (path == null) return;
        Vec3 pos = mob.position();
        Vec3 toEnd = path.getEnd().subtract(pos);
        double dist = toEnd.length();
        // Ground speed of a walking mob: about 2.2 * s^2 blocks a tick for s = speed modifier * movement speed.
        double s = speedModifier * movementSpeed();
        double step = Math.min(dist, Math.max(0.01, 2.2 * s * s));
        if (dist > 1.0E-6) {
            Vec3 next = pos.add(toEnd.scale(step / dist));
            mob.setPos(next.x, next.y, next.z);
            float yaw = (float) (Math.atan2(toEnd.z, toEnd.x) * (180.0 / Math.PI)) - 90.0F;
            mob.setYRot(yaw);
            mob.yBodyRot = yaw;
        }
        if (reached(path)) path = null;
    }

    private double movementSpeed() {
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed == null ? 0.25 : speed.getValue();
    }

    private boolean reached(Path path) {
        double reach = Math.max(path.getReach(), 0.1);
        return mob.position().distanceToSqr(path.getEnd()) <= reach * reach;
    }
}
