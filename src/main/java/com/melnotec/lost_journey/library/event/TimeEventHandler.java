/*
 * Watches the overworld clock on every server tick and, when the day time hits the morning mark,
 * posts a GoodMorningEvent for each online player. The same class listens for that event and
 * rewards the player's town with prosperity. The reward counts living entities from the "mca"
 * namespace around the player's town center, with nearby ones counted twice. It adds that count to
 * the player's city data, marks the data for saving and sends a sync packet. The static
 * last-trigger field is the only state kept between ticks.
 */
package com.melnotec.lost_journey.library.event;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.CitySyncPacket;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_journey")
public class TimeEventHandler {

    /**
     * Posted once per online player at morning; the level is the player's own level, which need
     * not be the overworld.
     */
    public static class GoodMorningEvent extends Event {
        private final ServerLevel level;
        private final ServerPlayer player;

        public GoodMorningEvent(ServerLevel level, ServerPlayer player) {
            this.level = level;
            this.player = player;
        }

        public ServerLevel getLevel() { return level; }
        public ServerPlayer getPlayer() { return player; }
    }

    /**
     * Day-time tick within the 24000-tick cycle; exact equality means a jump past tick 5, such as
     * a time command, skips that morning.
     */
    private static final long MORNING_TARGET = 5L;
    /**
     * Game time of the last firing, -1 before the first; static, so it is not saved and resets on
     * restart.
     */
    private static long lastMorningTrigger = -1;

    // === Server tick: detect morning ===
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel overworld = event.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // For example, a day time of 48005 gives 48005 % 24000 = 5, so morning fires.
        long dayTime = overworld.getDayTime() % 24000L;
        long currentGameTime = overworld.getGameTime();

        // Fire once when the day time reaches the morning target; with the daylight cycle off the
        // day time stands still while game time runs, so no morning comes
        if (dayTime == MORNING_TARGET && lastMorningTrigger != currentGameTime
                && overworld.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            // Recorded so a second check within the same game tick cannot fire again.
            lastMorningTrigger = currentGameTime;

            // Iterate online players
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                // Bus posting runs listeners synchronously, so each player's reward finishes
                // before the next player is handled.
                NeoForge.EVENT_BUS.post(new GoodMorningEvent(player.serverLevel(), player));
            }
        }
    }

    // === Morning effect ===
    @SubscribeEvent
    public static void onGoodMorning(GoodMorningEvent event) {
        ServerPlayer player = event.getPlayer();
        // Town and city data are always read from the overworld, whatever dimension the player is
        // in.
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        TownCenterSavedData townData = TownCenterSavedData.get(overworld);
        CityBuildingData cityData = CityBuildingData.get(overworld);

        BlockPos center = townData.getPlayerCenter(player.getUUID());
        // Players without a town center get no reward.
        if (center == null) return;

        int count = 0;

        // --- Count living MCA entities; those close to the center count twice ---
        AABB rangeAABB = new AABB(center).inflate(96);
        AABB closeAABB = new AABB(center).inflate(16);
        if (ModList.get().isLoaded("mca")) {
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                if (id == null || !id.getNamespace().equals("mca")) continue;
                // For example, 3 distant and 2 close living entities give 5 + 2 = 7.
                count += overworld.getEntities(type, rangeAABB, e -> e.isAlive()).size();
                count += overworld.getEntities(type, closeAABB, e -> e.isAlive()).size();
            }
        }

        // --- Daily prosperity ---
        if (count > 0) {
            CityBuildingData.PlayerCityData pData = cityData.getOrCreate(player.getUUID());
            pData.prosperity += count;
            // Marks the data dirty so the added prosperity is saved.
            cityData.setDirty();
            CitySyncPacket.from(pData, "§a获得繁荣度" + count).sendTo(player);
        }
    }
}
