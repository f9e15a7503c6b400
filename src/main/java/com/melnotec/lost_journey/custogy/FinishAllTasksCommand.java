/*
 * Registers an operator command that, run by a player, calls finishAllTasks on each of thirteen
 * seal handlers for that player and then reports success. Nothing is passed between the calls, so
 * each handler decides for itself from that player's state.
 */
package com.melnotec.lost_journey.custogy;

import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ArchivistSealHandler;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.AtonerSealHandler;
import com.melnotec.lost_journey.custogy.custody.BerserkerSeal.BerserkerSealHandler;
import com.melnotec.lost_journey.custogy.custody.CollectorSeal.CollectorSealHandler;
import com.melnotec.lost_journey.custogy.custody.CommanderSeal.CommanderSealHandler;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.CultivatorSealHandler;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.FacelessSealHandler;
import com.melnotec.lost_journey.custogy.custody.GourmetSeal.GourmetSealHandler;
import com.melnotec.lost_journey.custogy.custody.MusicianSeal.MusicianSealHandler;
import com.melnotec.lost_journey.custogy.custody.PaladinSeal.PaladinSealHandler;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.PriestSealHandler;
import com.melnotec.lost_journey.custogy.custody.SmithSeal.SmithSealHandler;
import com.melnotec.lost_journey.custogy.custody.witcherseal.WitcherSealHandler;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * 管理员指令 finishAllTasks：为输入指令的玩家完成所佩戴封印的全部任务（各封印未佩戴时什么也不做，唯档案员封印提示“未找到档案员封印”）。
 */
public class FinishAllTasksCommand {

    /**
     * Adds the command to the given dispatcher; until this is called the command does not exist.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The literal is all lower case, so players type /finishalltasks.
        // requires(hasPermission(2)) hides and refuses it for sources below permission level 2.
        dispatcher.register(Commands.literal("finishalltasks")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Throws when the source is not a player, such as the server console, so the
                    // command then fails with an error and no handler runs.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The handlers run one after another on the same player. Nothing here catches
                    // exceptions, so one thrown by a handler stops all the handlers after it.
                    ArchivistSealHandler.finishAllTasks(player);
                    AtonerSealHandler.finishAllTasks(player);
                    BerserkerSealHandler.finishAllTasks(player);
                    CollectorSealHandler.finishAllTasks(player);
                    CommanderSealHandler.finishAllTasks(player);
                    CultivatorSealHandler.finishAllTasks(player);
                    FacelessSealHandler.finishAllTasks(player);
                    GourmetSealHandler.finishAllTasks(player);
                    MusicianSealHandler.finishAllTasks(player);
                    PaladinSealHandler.finishAllTasks(player);
                    PriestSealHandler.finishAllTasks(player);
                    SmithSealHandler.finishAllTasks(player);
                    WitcherSealHandler.finishAllTasks(player);
                    // Returns 1 as the success count whether or not any seal was worn.
                    return 1;
                }));
    }
}
