/*
 * Registers the operator command /worlddifficulty set <level> and builds the broadcast line shared
 * with the daily difficulty increase. Setting a level writes it to the world's saved data, which
 * re-applies seal attributes to players when the value changes, then sends one random flavour line
 * to every online player.
 */
package com.melnotec.lost_journey.library.WorldDifficulty;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class WorldDifficultyCommand {

    private static final List<String> MESSAGES = List.of(
            "一场战斗结束后，敌人变得更强了.......",
            "黑暗的力量正在聚集...",
            "挑战才刚刚开始...",
            "更强大的敌人在阴影中等待着...",
            "来自远方的注视愈来愈重..."
    );

    public static Component getRandomDifficultyMessage(int levelVal) {
        String text = MESSAGES.get(RandomSource.create().nextInt(MESSAGES.size()));
        // The § codes colour the number red inside gold brackets and the text yellow; a fresh
        // RandomSource is created on each call.
        return Component.literal("§6(§c" + levelVal + "§6) §e" + text);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("worlddifficulty")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    ServerLevel serverLevel = ctx.getSource().getLevel();
                                    // Requires permission level 2; the level is stored in
                                    // overworld data, so every dimension shares it.
                                    WorldDifficultyData.get(serverLevel).setDifficultyLevel(level, serverLevel);
                                    Component message = getRandomDifficultyMessage(level);
                                    serverLevel.getServer().getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(message));
                                    return 1;
                                })))
        );
    }
}
