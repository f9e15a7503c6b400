/*
 * Carries the same level, center and raid type as the start event, plus the UUID of a lord, as a
 * NeoForge bus event whose values are all fixed at construction.
 */
package com.melnotec.lost_journey.library.event;

import com.melnotec.lost_journey.raid.Raiddata;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public class RaidVictoryEvent extends Event {
    private final ServerLevel level;
    private final BlockPos center;
    private final Raiddata raidType;
    /**
     * Held only as an id, so whatever it names may be offline or unloaded when a listener reads
     * it.
     */
    private final UUID lordUUID;

    public RaidVictoryEvent(ServerLevel level, BlockPos center, Raiddata raidType, UUID lordUUID) {
        this.level = level;
        this.center = center;
        this.raidType = raidType;
        this.lordUUID = lordUUID;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getCenter() { return center; }
    public Raiddata getRaidType() { return raidType; }
    public UUID getLordUUID() { return lordUUID; }
}
