// Stand-in for the host class net.minecraft.client.main.Main, not the real one: the start of the stand-in game.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLoader;

/** Loads the mod, starts the integrated server with one local player, runs each line of standard input as a command of
 *  that player (ticking the server between lines), prints what the player is sent, and stops at the end of input. */
public final class Main {
    public static void main(String[] args) throws Exception {
        StandInLoader.load();
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), args.length > 0 ? args[0] : "Player");
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = server.overworld();
        int chat = 0, actionBar = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; ; ) {
            chat = print(player.chatMessages, chat, "[chat] ");
            actionBar = print(player.actionBarMessages, actionBar, "[action bar] ");
            if ((line = in.readLine()) == null) break;
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            server.tickServer();
            Minecraft.getInstance().tick();
        }
        server.stop();
    }

    private static int print(List<Component> messages, int from, String prefix) {
        for (int i = from; i < messages.size(); i++) System.out.println(prefix + messages.get(i).getString());
        return messages.size();
    }
}
