package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Musician seal: eating records, the life melody, the rescue. */
class MusicianTest {
    static ItemStack hold(TestGame g, Item record, int count) {
        ItemStack stack = new ItemStack(record, count);
        stack.set(DataComponents.MAX_STACK_SIZE, 64);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    // J29 (and the mend): a right-click with a record eats one, even with something in the off hand; a record not eaten
    // before adds a performance point; each one adds 20 capacity and 2 food and heals 2 per point; other items and a
    // player without the seal eat nothing
    @Test
    void recordsAreEatenOneAClick() {
        TestGame g = new TestGame();
        g.player.getFoodData().setFoodLevel(10);
        g.player.setHealth(10);
        ItemStack records = hold(g, Items.MUSIC_DISC_CAT, 3);
        g.player.useItem();
        assertEquals(3, records.getCount());

        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:musician_seal");
        ItemStack bread = new ItemStack(Items.BREAD);
        g.player.setItemInHand(InteractionHand.OFF_HAND, bread);
        g.player.useItem();
        assertEquals(2, records.getCount());
        assertEquals(1, bread.getCount());
        assertEquals(1, Kit.data(seal).getInt("performance_points"));
        assertEquals("minecraft:music_disc_cat", Kit.data(seal).getList("eaten_discs", 8).getString(0));
        assertEquals(20, Kit.data(seal).getInt("seal_capacity"));
        assertEquals(12, g.player.getFoodData().getFoodLevel());
        assertEquals(12.0F, g.player.getHealth());
        g.player.useItem();
        assertEquals(1, Kit.data(seal).getInt("performance_points"));
        assertEquals(40, Kit.data(seal).getInt("seal_capacity"));
        assertEquals(14.0F, g.player.getHealth());
        hold(g, Items.MUSIC_DISC_13, 1);
        g.player.useItem();
        assertEquals(2, Kit.data(seal).getInt("performance_points"));
        assertEquals(18.0F, g.player.getHealth());
        g.player.setItemInHand(InteractionHand.MAIN_HAND, bread);
        g.player.useItem();
        assertEquals(60, Kit.data(seal).getInt("seal_capacity"));
    }

    // J1, J30, J31, J2: 1000 capacity (50 records) awakens the seal; awakened and worn, each point gives 1 max health and
    // below half health the seal restores full health, then not again for 6000 ticks; the admin finish answers
    @Test
    void theAwakenedSealGrowsHealthAndRescues() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:musician_seal");
        for (int i = 0; i < 50; i++) {
            hold(g, i % 2 == 0 ? Items.MUSIC_DISC_CAT : Items.MUSIC_DISC_13, 1);
            g.player.useItem();
        }
        g.tick(1);
        assertTrue(Kit.data(seal).getBoolean("musician_awakened"));
        g.tick(20);
        assertEquals(22.0F, g.player.getMaxHealth());

        g.player.setHealth(5);
        g.tick(20);
        assertEquals(22.0F, g.player.getHealth());
        g.player.setHealth(5);
        g.tick(40);
        assertTrue(g.player.getHealth() < 11.0F);
        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[指令] 音乐家封印觉醒已完成。"));
        Kit.unequip(g, "custody", 0);
        assertEquals(20.0F, g.player.getMaxHealth());
    }
}
