/*
 * Reacts to a raid starting at a position by finding which player's town center sits exactly
 * there, then applying that player's city buildings. A golem factory spawns iron golems at the
 * center. A joint operations building sends every online player a message naming the owner, with
 * clickable coordinates that run a teleport command. Only the first matching center in the map's
 * iteration order is handled, and nothing happens when no center matches.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidStartEvent;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "lost_journey")
public class RaidEventListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onRaidStart(RaidStartEvent event) {
        ServerLevel level = event.getLevel();
        BlockPos center = event.getCenter();

        TownCenterSavedData townData = TownCenterSavedData.get(level);
        Map<UUID, BlockPos> centers = townData.getPlayerCentersMap();

        // Logged on every raid start, before any match is looked for, together with the number of
        // saved centers.
        LOGGER.info("[RaidEventListener] 袭击开始事件触发, center={}, centers数量={}", center, centers.size());

        for (Map.Entry<UUID, BlockPos> entry : centers.entrySet()) {
            // Positions must be exactly equal, so a raid centered one block away from a saved
            // center matches no player.
            if (entry.getValue().equals(center)) {
                UUID playerUUID = entry.getKey();

                // 傀儡工厂
                CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).getOrCreate(playerUUID);
                int factoryLevel = cityData.getLevel("golem_factory");
                if (factoryLevel >= 1) {
                    // Level 1 spawns one golem, and any level of 2 or more spawns two; the count
                    // never goes above two.
                    int count = factoryLevel >= 2 ? 2 : 1;
                    for (int i = 0; i < count; i++) {
                        IronGolem golem = new IronGolem(EntityType.IRON_GOLEM, level);
                        // Golems appear centered on the block, one block above the center
                        // position.
                        golem.setPos(center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5);
                        level.addFreshEntity(golem);
                    }
                }

                // 联合作战：向全服广播求援
                if (cityData.getLevel("joint_operations") >= 1) {
                    ServerPlayer owner = level.getServer().getPlayerList().getPlayer(playerUUID);
                    // The owner's name is looked up among online players only, so an offline owner
                    // is shown with a placeholder name.
                    String ownerName = owner != null ? owner.getName().getString() : "未知";
                    // The teleport target is one block above the center and always in the
                    // overworld, while the displayed coordinates are the raw center.
                    String tpCmd = "/execute in minecraft:overworld run tp @p " + center.getX() + " " + (center.getY() + 1) + " " + center.getZ();

                    Component coord = Component.literal("§a(" + center.getX() + ", " + center.getY() + ", " + center.getZ() + ")")
                            .withStyle(style -> style
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tpCmd))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                            Component.literal("§c⚔ 点击传送支援"))));

                    Component msg = Component.literal("§e" + ownerName + " §7的失落核心 ")
                            .append(coord)
                            .append(Component.literal(" §7正在遭受袭击！"));

                    // Every player on the server gets the message, including the owner.
                    for (ServerPlayer online : level.getServer().getPlayerList().getPlayers()) {
                        online.sendSystemMessage(msg);
                    }
                }
                // Stopping at the first matching center means at most one player's buildings
                // respond to a single raid.
                break;
            }
        }
    }
}
