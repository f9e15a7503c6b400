/*
 * Carries the level, center position and raid type for a starting raid as a NeoForge bus event,
 * with every value fixed in the constructor and exposed only through getters.
 */
package com.melnotec.lost_journey.library.event;

import com.melnotec.lost_journey.raid.Raiddata;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public class RaidStartEvent extends Event {
    private final ServerLevel level;
    /**
     * Block position the raid is centered on.
     */
    private final BlockPos center;
    private final Raiddata raidType;

    public RaidStartEvent(ServerLevel level, BlockPos center, Raiddata raidType) {
        this.level = level;
        this.center = center;
        this.raidType = raidType;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getCenter() { return center; }
    public Raiddata getRaidType() { return raidType; }
}
