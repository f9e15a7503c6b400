/*
 * Adds prosperity to a lord's city each time a raid victory event names that lord, by an amount
 * set by the "war_sustenance" building level, and sends the updated city data to the lord if they
 * are online.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.CitySyncPacket;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * 以战养战建筑处理器——领主赢得袭击后按升级级别为玩家增加繁荣度。
 *
 * 繁荣度增量：升级1=+10 / 升级2=+20 / 升级3=+40 / 升级4=+100
 */
@EventBusSubscriber(modid = "lost_journey")
public class WarSustenanceHandler {

    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData data = CityBuildingData.get(level);
        CityBuildingData.PlayerCityData cityData = data.get(lordUUID);
        if (cityData == null) return;

        int sustenanceLevel = cityData.getLevel("war_sustenance");
        // Levels outside 1 to 4 give nothing. The check also keeps the level a valid index into
        // rewards; for example, level 3 reads +40.
        if (sustenanceLevel < 1 || sustenanceLevel > 4) return;

        final int[] rewards = {0, 10, 20, 40, 100};
        int reward = rewards[sustenanceLevel];
        cityData.prosperity += reward;
        // setDirty makes the changed prosperity be saved with the city data.
        data.setDirty();

        // Prosperity is added even when the lord is offline. Only the sync packet and its message
        // need an online player.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(lordUUID);
        if (player != null)
            CitySyncPacket.from(cityData, "§6⚔ 以战养战：获得 " + reward + " 繁荣度！")
                          .sendTo(player);
    }
}
