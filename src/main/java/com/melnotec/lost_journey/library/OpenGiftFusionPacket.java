/*
 * Client-to-server request with no content that makes the server open the gift fusion menu for the
 * sending player. The unit codec writes and reads no bytes and always yields the same empty
 * instance, and handle builds the menu from the player's inventory.
 */
package com.melnotec.lost_journey.library;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui.GiftFusionMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenGiftFusionPacket() implements CustomPacketPayload {
    public static final Type<OpenGiftFusionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_journey", "open_gift_fusion"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGiftFusionPacket> STREAM_CODEC = StreamCodec.unit(new OpenGiftFusionPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The cast to ServerPlayer assumes this runs on the server side of the connection; the menu
     * title is a fixed literal rather than a translation key.
     */
    public static void handle(OpenGiftFusionPacket packet, IPayloadContext ctx) {
        ServerPlayer player = (ServerPlayer) ctx.player();
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new GiftFusionMenu(containerId, inventory),
                Component.literal("灌注")
        ));
    }
}
