/*
 * Server-to-client signal with no fields that makes the client open a new BuildScreen; the unit
 * codec writes no bytes and always decodes to the same instance.
 */
package com.melnotec.lost_journey.home.city;

import com.melnotec.lost_journey.library.screen.BuildScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 → 客户端：打开城市界面
 */
public record OpenCityScreenPacket() implements CustomPacketPayload {

    public static final Type<OpenCityScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lost_journey", "open_city")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCityScreenPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenCityScreenPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenCityScreenPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The flow check keeps the client-only screen code from running if the packet is
            // handled on the server side.
            if (ctx.flow().isClientbound()) {
                Minecraft.getInstance().setScreen(new BuildScreen());
            }
        });
    }
}
