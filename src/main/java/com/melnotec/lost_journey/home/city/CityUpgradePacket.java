/*
 * Handles a client's request to raise one building by a level. On the server thread it checks
 * prerequisites, then the effective level cap, then the prosperity cost. Each failure replies with
 * a CitySyncPacket carrying an error message and returns before anything changes. On success it
 * spends the prosperity, stores the new level, marks the saved data dirty and replies with the
 * updated state; it also refreshes the seal effect when that building was raised and plays a sound
 * at the player.
 */
package com.melnotec.lost_journey.home.city;

import com.melnotec.lost_journey.home.city.build.SealAmplificationHandler;
import com.melnotec.lost_journey.lost_journey;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端 → 服务端：请求升级某栋建筑
 */
public record CityUpgradePacket(String buildingId) implements CustomPacketPayload {

    public static final Type<CityUpgradePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lost_journey", "city_upgrade")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CityUpgradePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CityUpgradePacket::buildingId,
                    CityUpgradePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CityUpgradePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast relies on the payload arriving from a player on the server side.
            ServerPlayer player = (ServerPlayer) ctx.player();
            ServerLevel level = player.serverLevel();
            CityBuildingData data = CityBuildingData.get(level);
            CityBuildingData.PlayerCityData pData = data.getOrCreate(player.getUUID());

            BuildingRegistry.BuildingDef def = BuildingRegistry.get(packet.buildingId);
            // An unknown id is dropped with no reply to the client.
            if (def == null) return;

            // 1. 检查前置
            for (Map.Entry<String, Integer> e : def.prerequisites().entrySet()) {
                // Only the first unmet prerequisite is reported; its display name falls back to
                // the raw id when the registry has no entry for it.
                if (pData.getLevel(e.getKey()) < e.getValue()) {
                    String needName = BuildingRegistry.get(e.getKey()) != null
                            ? BuildingRegistry.get(e.getKey()).name() : e.getKey();
                    CitySyncPacket.from(pData, "§c需要 " + needName + " 至少 " + e.getValue() + " 级！").sendTo(player);
                    return;
                }
            }

            // 2. 检查等级上限
            int current = pData.getLevel(packet.buildingId);
            int coreLevel = pData.getLevel("town_center");
            // effectiveMax can be below def.maxLevel because it also depends on the town_center
            // level and the other levels. For example, with maxLevel 5, current 2 and effectiveMax
            // 2, the check fails and the message names Lv.3 as the level the core must allow.
            int effectiveMax = BuildingRegistry.getEffectiveMaxLevel(packet.buildingId, coreLevel, pData.levels);

            if (current >= effectiveMax) {
                String msg = current >= def.maxLevel()
                        ? "§c已达最高等级！"
                        : "§c核心模板等级不足（需要 Lv." + (current + 1) + "）！";
                CitySyncPacket.from(pData, msg).sendTo(player);
                return;
            }

            // 3. 检查繁荣度
            BuildingRegistry.UpgradeCost cost = BuildingRegistry.getUpgradeCost(packet.buildingId, current);
            if (cost == null) {
                CitySyncPacket.from(pData, "§c配置错误，缺少第 " + (current + 1) + " 级数据。").sendTo(player);
                return;
            }

            int required = BuildingRegistry.calcProsperityCost(cost);
            if (pData.prosperity < required) {
                CitySyncPacket.from(pData, "§c繁荣度不足！需要 " + required + " 繁荣度")
                        .sendTo(player);
                return;
            }

            // 4. 升级成功
            pData.prosperity -= required;
            pData.setLevel(packet.buildingId, current + 1);
            data.setDirty();

            CitySyncPacket.from(pData, "§a✔ 升级成功！").sendTo(player);

            // 5. 封印放大器升级时，立即刷新效果
            if ("seal_amplification".equals(packet.buildingId)) {
                SealAmplificationHandler.applyForLevel(
                        player, current + 1  // 用新等级刷新效果
                );
            }

            // 6. 播放升级音效
            level.playSound(null,
                    player.getX(), player.getY(), player.getZ(),
                    lost_journey.BUILDING_UPGRADE_SOUND.get(),
                    player.getSoundSource(),
                    1.0F, 1.0F
            );
        });
    }
}
