/*
 * Forwards a custom payload from the client to the server through PacketDistributor.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public class NetworkHandler {
    public static void sendToServer(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }
}
