/*
 * Lets a client ask the server for its city state. The server-side handler loads or creates the
 * sender's entry, replies with a CitySyncPacket, and then sends OpenCityScreenPacket.
 */
package com.melnotec.lost_journey.home.city;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端 → 服务端：请求同步城市数据并打开界面
 */
public record RequestCityDataPacket() implements CustomPacketPayload {

    public static final Type<RequestCityDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lost_journey", "request_city_data")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestCityDataPacket> STREAM_CODEC =
            StreamCodec.unit(new RequestCityDataPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestCityDataPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().isServerbound()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                CityBuildingData data = CityBuildingData.get(player.serverLevel());
                // getOrCreate here can add an entry for a first-time player without marking the
                // data dirty.
                CityBuildingData.PlayerCityData pData = data.getOrCreate(player.getUUID());

                CitySyncPacket sync = CitySyncPacket.from(pData);
                // The sync is sent before the open packet so that the client's BuildScreen tables
                // already hold this player's levels when the screen opens.
                sync.sendTo(player);
                PacketDistributor.sendToPlayer(player, new OpenCityScreenPacket());
            }
        });
    }
}
