// Stand-in for the host class net.minecraft.world.entity.SpawnPlacementTypes, not the real one.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    // Standing on a solid block with room (no solid block) at feet and head.
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isSolid()
            && !level.getBlockState(pos).isSolid() && !level.getBlockState(pos.above()).isSolid();
}
