/*
 * Carries one player's building levels, prosperity and an optional status line from server to
 * client. There, handle copies them into static fields of BuildScreen that the screen reads. from
 * builds the payload from a PlayerCityData, and sendTo or broadcast deliver it; the codec and the
 * record components must stay in the same order.
 */
package com.melnotec.lost_journey.home.city;

import com.melnotec.lost_journey.library.screen.BuildScreen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 → 客户端：同步城市等级数据
 * 支持携带操作反馈消息（statusMessage 为空时不显示）
 */
public record CitySyncPacket(
        Map<String, Integer> levels,
        String statusMessage,
        int prosperity
) implements CustomPacketPayload {

    public static final Type<CitySyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lost_journey", "city_sync")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CitySyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT),
                    CitySyncPacket::levels,
                    ByteBufCodecs.STRING_UTF8,
                    CitySyncPacket::statusMessage,
                    ByteBufCodecs.VAR_INT,
                    CitySyncPacket::prosperity,
                    CitySyncPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // ================================================================
    // 工厂方法
    // ================================================================

    public static CitySyncPacket from(CityBuildingData.PlayerCityData data) {
        // The empty message makes the client reset its status timer to zero.
        return from(data, "");
    }

    public static CitySyncPacket from(CityBuildingData.PlayerCityData data, String statusMessage) {
        Map<String, Integer> map = new HashMap<>();
        // Only ids in BuildingRegistry.ALL are sent, with 0 for any the player lacks, so saved ids
        // outside the registry never reach the client.
        for (BuildingRegistry.BuildingDef def : BuildingRegistry.ALL) {
            map.put(def.id(), data.getLevel(def.id()));
        }
        return new CitySyncPacket(map, statusMessage, data.prosperity);
    }

    public void sendTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, this);
    }

    public void broadcast(MinecraftServer server) {
        // Every online player receives this same payload, that is, one player's levels rather than
        // their own.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, this);
        }
    }

    // ================================================================
    // 客户端处理
    // ================================================================
    public static void handle(CitySyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().isClientbound()) {
                // Clearing before putAll replaces the client table wholesale, so ids absent from
                // the packet do not linger from an earlier sync.
                BuildScreen.CLIENT_LEVELS.clear();
                BuildScreen.CLIENT_LEVELS.putAll(packet.levels);
                BuildScreen.clientProsperity = packet.prosperity;
                BuildScreen.STATUS_MESSAGE = packet.statusMessage;
                // 有消息时显示 60 tick（3秒）
                if (!packet.statusMessage.isEmpty()) {
                    BuildScreen.STATUS_TICKS = 60;
                } else {
                    BuildScreen.STATUS_TICKS = 0;
                }
            }
        });
    }
}
