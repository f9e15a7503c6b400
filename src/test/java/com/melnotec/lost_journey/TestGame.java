package com.melnotec.lost_journey;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLoader;

/** Boots the mod through the stand-in's loader and starts a server with one joined player, as the start does. */
public final class TestGame {
    public final MinecraftServer server;
    public final ServerPlayer player;

    public TestGame() {
        // The tests run with the other mods whose items (and MCA's villagers) the mod looks up (the loader reads this once per JVM).
        if (System.getProperty("standin.mods") == null) {
            System.setProperty("standin.mods", "kaleidoscope_cookery,kaleidoscope_orchard,kaleidoscope_nether,shipping_box,mca");
        }
        StandInLoader.load();
        server = new MinecraftServer();
        server.start();
        player = new ServerPlayer(server, server.overworld(), "Tester");
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = server.overworld();
    }

    public int run(String command) {
        int result = server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        tick(1);
        return result;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }
}
