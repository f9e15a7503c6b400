// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor, not the real one.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Delivers payloads in-process: each one is encoded with its codec, decoded, and handed to the other side's handler. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The sender is the local player of the integrated game.
        if (!(Minecraft.getInstance().player instanceof ServerPlayer player)) {
            throw new IllegalStateException("sendToServer needs a local player (Minecraft.getInstance().player)");
        }
        deliver(payload, player, PacketFlow.SERVERBOUND);
        for (CustomPacketPayload p : payloads) deliver(p, player, PacketFlow.SERVERBOUND);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, player, PacketFlow.CLIENTBOUND);
        for (CustomPacketPayload p : payloads) deliver(p, player, PacketFlow.CLIENTBOUND);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, ServerPlayer player, PacketFlow flow) {
        var entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        IPayloadHandler<T> handler = flow.isServerbound() ? entry.serverHandler() : entry.clientHandler();
        if (handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        entry.codec().encode(buf, payload);
        // Encoding and decoding both happen here, whereas NeoForge encodes on the sender and
        // decodes on the receiver.
        T received = entry.codec().decode(buf);
        // The handler runs before this method returns; NeoForge's send methods only queue the
        // packet on the connection.
        handler.handle(received, new Context(player, flow));
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Client and server share this thread, so queued work runs at once.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
