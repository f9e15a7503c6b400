// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiRecord, not the real one.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public record PoiRecord(BlockPos getPos, Holder<PoiType> getPoiType) {
}
