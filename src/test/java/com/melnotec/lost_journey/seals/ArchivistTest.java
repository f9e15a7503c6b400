package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Archivist seal (awakening, admin finish, book slots, level-100 unlock). */
class ArchivistTest {
    // J1, J5, J6: 1 book slot on equip, +2 at 1000 capacity (not at 999), +1 at level 100 for good; unequipping takes the
    // slots away and hands the worn books back
    @Test
    void awakeningAndLevel100WidenTheBookSlotsUntilUnequipped() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:archivist_seal");
        assertEquals(1, Kit.slots(g, "ancient_book").getSlots());
        Kit.put(seal, "seal_capacity", 999);
        g.tick(20);
        assertEquals(1, Kit.slots(g, "ancient_book").getSlots());
        Kit.put(seal, "seal_capacity", 1000);
        g.tick(20);
        assertTrue(Kit.data(seal).getBoolean("archivist_awakened"));
        assertEquals(3, Kit.slots(g, "ancient_book").getSlots());

        g.player.giveExperienceLevels(99);
        g.tick(20);
        assertEquals(3, Kit.slots(g, "ancient_book").getSlots());
        g.player.giveExperienceLevels(1);
        g.tick(20);
        assertEquals(4, Kit.slots(g, "ancient_book").getSlots());
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§d[档案员]已解锁技能！！！"));
        g.player.giveExperienceLevels(-60);
        g.tick(20);
        assertEquals(4, Kit.slots(g, "ancient_book").getSlots());

        Kit.equip(g, "ancient_book", 3, "lost_journey:dark_tome");
        Kit.unequip(g, "custody", 0);
        g.tick(1);
        assertEquals(0, Kit.slots(g, "ancient_book").getSlots());
        assertTrue(Kit.carries(g, "lost_journey:dark_tome"));
    }

    // J2: the admin finish awakens and unlocks at once (4 slots); without a seal it says so
    @Test
    void finishAllTasksAwakensAndUnlocks() {
        TestGame g = new TestGame();
        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.chatMessages).contains("§c未找到档案员封印"));
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:archivist_seal");
        assertEquals(1, g.run("finishalltasks"));
        assertTrue(Kit.texts(g.player.chatMessages).contains("§6[指令] 档案员封印觉醒已完成。"));
        assertEquals(1000, Kit.data(seal).getInt("seal_capacity"));
        assertTrue(Kit.data(seal).getBoolean("archivist_lv100_unlocked"));
        assertEquals(4, Kit.slots(g, "ancient_book").getSlots());
    }
}
