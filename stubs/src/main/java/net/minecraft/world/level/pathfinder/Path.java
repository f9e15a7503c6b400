// Stand-in for the host class net.minecraft.world.level.pathfinder.Path, not the real one.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

// No path finding in the stand-in: a path is the straight line to its end point, done within `reach` of it.
public class Path {
    private final Vec3 end;
    private final float reach;

    public Path(BlockPos target, Vec3 end, float reach) {
        this.end = end;
        this.reach = reach;
    }

    public Vec3 getEnd() {
        return end;
    }

    public float getReach() {
        return reach;
    }
}
