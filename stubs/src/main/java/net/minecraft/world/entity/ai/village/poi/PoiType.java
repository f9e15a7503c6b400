// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiType, not the real one.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(int maxTickets, int validRange) {
}
