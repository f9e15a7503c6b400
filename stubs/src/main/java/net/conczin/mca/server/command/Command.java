// Stand-in for the host class net.conczin.mca.server.command.Command, not the real one.
package net.conczin.mca.server.command;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

// MCA's own command tree is not this mod's job: a bare "/mca" that only answers with a message.
public final class Command {
    private Command() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("mca").executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("MCA (stand-in)"), false);
            return 1;
        }));
    }
}
