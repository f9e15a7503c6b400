// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiManager, not the real one.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

// The points of interest a level keeps: block position -> POI type (no tickets are handed out).
public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> pois = new LinkedHashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        pois.put(pos.immutable(), type);
    }

    public void remove(BlockPos pos) {
        pois.remove(pos);
    }

    // POIs of a matching type within `radius` blocks (euclidean) of pos.
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int radius, Occupancy occupancy) {
        long radiusSq = (long) radius * radius;
        return pois.entrySet().stream()
                .filter(e -> e.getKey().distSqr(pos) <= radiusSq && typePredicate.test(e.getValue()))
                .map(e -> new PoiRecord(e.getKey(), e.getValue()));
    }

    public enum Occupancy {
        ANY
    }
}
