/*
 * Acts as the single entry point and lifecycle handler for the mod's raid sessions, whose live
 * state is held by Raid. startRaid builds a session and starts it. Server ticks and entity deaths
 * are forwarded to Raid so that sessions advance and can count kills. When the server stops, or
 * the last player logs out, unfinished sessions are written to RaidSavedData on the overworld and
 * then cancelled. When the first player logs in again, the sessions are rebuilt in their saved
 * dimensions and the stored list is cleared.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.lost_journey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 提供袭击的统一入口、处理玩家进出、注册生命周期事件
 */
@EventBusSubscriber(modid = "lost_journey")
public class RaidManager {
    /**
     * Returns the started raid so callers can set its owner right afterwards; both handlers in
     * this package do that.
     */
    public static Raid startRaid(ServerLevel level, BlockPos center, Raiddata raidType, boolean commanderMode) {
        Raid raid = new Raid(level, center, raidType, commanderMode);
        raid.start();
        return raid;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs in the Post phase, once per server tick, for all sessions together.
        Raid.tickAllSessions();
    }

    /**
     * 监听实体死亡，用于处理袭击中的击杀目标
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        Raid.onEntityDeath(event.getEntity());
    }

    /**
     * 玩家下线时的处理：
     * - 如果服务器上没有其他玩家在线，则保存并取消所有袭击
     * - 如果还有其他玩家在线，不做处理（袭击继续）
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A count of one or less is taken to mean the leaving player was the only one online.
        // While others remain, the raids keep running.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 检查是否还有其他玩家在线
        if (player.getServer().getPlayerCount() <= 1) {
            // 服务器没有其他玩家，保存并取消所有袭击
            saveAllRaidsAndCancel(player.getServer());
        }
    }

    /**
     * 玩家登录时恢复存档中的袭击，并刷新袭击 BossBar
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 如果这是第一个回来的玩家，触发一次袭击恢复检查
        if (player.getServer().getPlayerCount() == 1) {
            // A count of exactly one means the joining player is alone, so saved raids are
            // restored only when the server goes from empty to occupied.
            restoreSavedRaids(player.getServer());
        }

        // 刷新该玩家所在维度的袭击的 BossBar
        ServerLevel playerLevel = player.serverLevel();
        for (Raid raid : Raid.getActiveSessions().values()) {
            // Boss bars are refreshed only for raids in the joining player's own dimension.
            if (raid.getLevel() == playerLevel) {
                raid.refreshBossBarForPlayer(player);
            }
        }
    }

    /**
     * 在服务器停止前保存所有活跃袭击并取消它们
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        saveAllRaidsAndCancel(event.getServer());
    }

    /**
     * 保存所有活跃袭击的状态到 SavedData，然后强制取消全部袭击
     */
    private static void saveAllRaidsAndCancel(MinecraftServer server) {
        Map<UUID, Raid> activeSessions = Raid.getActiveSessions();
        // With no active sessions, the method returns before touching the saved data, so entries
        // stored earlier stay in place.
        if (activeSessions.isEmpty()) {
            return;
        }

        ServerLevel overworld = server.overworld();
        RaidSavedData savedData = RaidSavedData.get(overworld);

        List<CompoundTag> entries = new ArrayList<>();
        for (Raid raid : activeSessions.values()) {
            // Finished and failed raids are not saved, so a later restore will not bring them
            // back.
            if (!raid.isFinished() && raid.phase != Raid.Phase.FAILED) {
                entries.add(raid.saveToNBT());
            }
        }
        // Replaces whatever list was stored before and marks the data dirty so it is written with
        // the world.
        savedData.setRaidEntries(entries);
        lost_journey.LOGGER.info("已保存 {} 个活跃袭击会话到存档。", entries.size());

        // The snapshots are taken before cancelling so they record each raid's running state.
        Raid.cancelAll();
    }

    /**
     * 从 SavedData 恢复之前保存的袭击
     */
    private static void restoreSavedRaids(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        RaidSavedData savedData = RaidSavedData.get(overworld);
        List<CompoundTag> entries = savedData.getRaidEntries();
        if (entries.isEmpty()) {
            lost_journey.LOGGER.info("没有需要恢复的袭击存档。");
            return;
        }

        lost_journey.LOGGER.info("正在恢复 {} 个袭击会话...", entries.size());
        int restored = 0;
        for (CompoundTag tag : entries) {
            // Each entry carries its own dimension id, because all entries live in the overworld's
            // data whichever dimension the raid ran in.
            String dimStr = tag.getString("dimension");
            ResourceLocation dimLoc = ResourceLocation.parse(dimStr);
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
            ServerLevel raidLevel = server.getLevel(dimKey);
            // An entry whose dimension cannot be found is skipped, and it is dropped along with
            // the rest when the list is cleared below.
            if (raidLevel == null) {
                lost_journey.LOGGER.warn("跳过袭击恢复：维度 {} 不存在", dimStr);
                continue;
            }

            Raid raid = Raid.createFromSaved(raidLevel, tag);
            // createFromSaved may return null; only non-null results count as restored.
            if (raid != null) {
                restored++;
            }
        }
        // Clearing the list afterwards stops a later first login from restoring the same raids a
        // second time.
        savedData.setRaidEntries(List.of());
        lost_journey.LOGGER.info("成功恢复 {} 个袭击会话。", restored);
    }

    /**
     * 取消所有活跃的袭击 交由Raid类处理
     */
    public static void cancelAllRaids() {
        Raid.cancelAll();
    }
}
