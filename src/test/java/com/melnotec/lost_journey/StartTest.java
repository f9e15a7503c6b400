package com.melnotec.lost_journey;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class StartTest {
    // the README's example: a seal put on through the curios command, then the mod's own command finishes its tasks
    @Test
    void modLoadsAndItsCommandsAnswer() {
        TestGame game = new TestGame();
        assertEquals(1, game.run("curios equip custody 0 lost_journey:smith_seal"));
        assertEquals(1, game.run("finishalltasks"));
        assertTrue(game.player.actionBarMessages.stream().map(Component::getString).anyMatch("§6[指令] 锻造者封印觉醒已完成。"::equals));
        assertTrue(CuriosApi.getCuriosInventory(game.player).orElseThrow().getStacksHandler("custody").orElseThrow()
                .getStacks().getStackInSlot(0).get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("smith_awakened"));
        game.server.stop();
    }
}
