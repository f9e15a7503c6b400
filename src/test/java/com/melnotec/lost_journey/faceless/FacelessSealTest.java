/*
 * Checks the faceless seal. Worn in custody it opens two mask slots, which survive a respawn and
 * close when it is taken off. Charging it to 1000 capacity, or running finishalltasks while it is
 * worn, awakens it once with four mask slots.
 */
package com.melnotec.lost_journey.faceless;

import static com.melnotec.lost_journey.faceless.Kit.data;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class FacelessSealTest {
    @Test
    void wornSealGivesTwoMaskSlotsThatRespawnKeepsAndUnequipTakes() {
        Kit k = new Kit();
        assertEquals(0, k.slots("mask"));
        ItemStack seal = k.wear("custody", 0, "faceless_seal");
        assertEquals(2, k.slots("mask"));
        assertEquals(0, data(seal).getInt("seal_capacity"));
        // A new seal starts at 0 of its 1000 capacity.
        assertTrue(Kit.tooltip(seal).contains("封印容量：0/1000"));
        k.game.server.getPlayerList().respawn(k.player, false);
        k.game.tick(1);
        assertEquals(2, k.slots("mask"));
        k.takeOff("custody", 0);
        assertEquals(0, k.slots("mask"));
    }

    @Test
    void sealChargedToAThousandAwakensOnceWithFourMaskSlots() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "faceless_seal");
        k.charge(5);
        // Five crystals reach 1000, and the last use reports the step from 800, so each crystal
        // adds 200.
        assertTrue(k.actionBar().contains("800→1000"), k.actionBar());
        k.game.tick(20);
        assertTrue(data(seal).getBoolean("faceless_awakened"));
        assertEquals(4, k.slots("mask"));
        assertTrue(Kit.tooltip(seal).contains("无相真我：再获得2个面具饰品槽位"));
    }

    @Test
    void finishAllTasksAwakensOnlyAWornSeal() {
        Kit k = new Kit();
        // With no seal worn, the command still returns 1 but sends no action bar message.
        assertEquals(1, k.run("finishalltasks"));
        assertEquals("", k.actionBar());
        ItemStack seal = k.wear("custody", 0, "faceless_seal");
        k.run("finishalltasks");
        assertEquals("[指令] 无面者封印觉醒已完成。", k.actionBar());
        assertEquals(1000, data(seal).getInt("seal_capacity"));
        assertTrue(data(seal).getBoolean("faceless_awakened"));
        assertEquals(4, k.slots("mask"));
    }
}
