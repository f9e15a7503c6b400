/*
 * Client-to-server payload that carries only the network id of the villager to extract wealth
 * from. The id travels as a plain int. The server handler looks it up again in the sender's own
 * level and checks that it is an MCA villager within reach. Only then does it call
 * MCAIntegration.extractWealth on the server thread.
 */
package com.melnotec.lost_journey.home.mca.villager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// ============================================================
//  提取财富网络包 (C→S)
// ============================================================

/**
 * 提取村民财富网络包（客户端 -> 服务器）。
 */
public record ExtractWealthPacket(int entityId) implements CustomPacketPayload {

    /**
     * The channel id lost_journey:extract_wealth must be the same on both sides for the payload to
     * be routed to this handler.
     */
    public static final Type<ExtractWealthPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lost_journey", "extract_wealth"));

    /**
     * The wire format is one 4-byte int, so any added field must go into both this composite and
     * the record header.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractWealthPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, ExtractWealthPacket::entityId,
                    ExtractWealthPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ExtractWealthPacket packet, IPayloadContext ctx) {
        // enqueueWork moves the body off the network thread onto the main server thread, where
        // entities and inventories may be touched.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            ServerLevel level = player.serverLevel();
            // Entity ids are per level, so an id that is unknown or has despawned gives null, and
            // the checks below then do nothing.
            Entity entity = level.getEntity(packet.entityId);
            if (entity instanceof LivingEntity living
                    && MCAIntegration.isMCAVillager(living)
                    && player.canInteractWithEntity(living, 1.0)) {
                MCAIntegration.extractWealth(living, player);
            }
        });
    }
}
