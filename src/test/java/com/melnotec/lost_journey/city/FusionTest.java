/*
 * Drives the gift-fusion menu in a live TestGame: each test boots a new game, presses G so the
 * player's container becomes a GiftFusionMenu, and works that menu with simulated left clicks and
 * shift clicks. Slot 0 is the equip slot and the slots after it are side slots. Putting a gifted
 * weapon in slot 0 moves its divine gifts out into scrolls in the side slots, and a staff's
 * affixes out into orbs. Picking the item up again merges them back in. Asserts read slot
 * contents, gift ids from DivineGiftHelper and the player's last action-bar message.
 */
package com.melnotec.lost_journey.city;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.OrbAffixHelper;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui.GiftFusionMenu;
import com.melnotec.lost_journey.library.screen.GiftScreen;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

class FusionTest {
    TestGame game;
    ServerPlayer player;
    /**
     * One client instance is shared by every test, so the screen is cleared both before and after
     * each test to keep one test's screen out of the next.
     */
    Minecraft mc = Minecraft.getInstance();
    /**
     * Taken from player.containerMenu in open(), and kept after the screen closes, so the closing
     * test can still read this menu's emptied slots.
     */
    GiftFusionMenu menu;

    @BeforeEach
    void open() {
        game = new TestGame();
        player = game.player;
        // Clears the screen so the G press starts with no screen open. The cast two lines down
        // throws ClassCastException if G did not open the fusion menu.
        mc.setScreen(null);
        mc.pressKey(GLFW.GLFW_KEY_G);
        menu = (GiftFusionMenu) player.containerMenu;
    }

    @AfterEach
    void stop() {
        mc.setScreen(null);
        // Stopping the server ends this game; the next test builds its own TestGame.
        game.server.stop();
    }

    // a left click on a menu slot with what the mouse carries
    ItemStack click(int slot, ItemStack carried) {
        // Puts the stack on the cursor, then does a PICKUP with button 0. The returned cursor is
        // empty when the slot took the stack, the same instance when it was refused, or whatever
        // was lifted from the slot.
        menu.setCarried(carried);
        menu.clicked(slot, 0, ClickType.PICKUP, player);
        return menu.getCarried();
    }

    ItemStack item(int slot) {
        return menu.getSlot(slot).getItem();
    }

    Set<String> gifts(ItemStack stack) {
        // Only the gift ids are compared; the number stored with each gift is ignored here.
        return DivineGiftHelper.getGifts(stack).keySet();
    }

    /**
     * Each gift is stored with 0 as its number. With no ids the loop never runs and the stack has
     * no gifts, which the bread case relies on.
     */
    static ItemStack withGifts(net.minecraft.world.item.Item item, String... ids) {
        ItemStack stack = new ItemStack(item);
        for (String id : ids) DivineGiftHelper.setGift(stack, id, 0);
        return stack;
    }

    @Test
    void gOpensTheFusionScreenAndAWeaponGivesUpAndTakesBackItsGifts() {
        // The G press in open() must have shown a GiftScreen, and its rendered texts must include
        // the label checked two lines down.
        assertInstanceOf(GiftScreen.class, mc.screen);
        List<String> shown = mc.render(0, 0).texts;
        assertTrue(shown.contains("灌注"), shown::toString);

        ItemStack sword = withGifts(Items.IRON_SWORD, "holy_hand", "blaze_strike");
        // The cursor comes back empty because slot 0 took the sword, and the sword's gifts left
        // it.
        assertTrue(click(0, sword).isEmpty());
        assertTrue(gifts(item(0)).isEmpty());
        // Side slots 1 and 2 each get one scroll with one gift. The model data must be 1 for a
        // gift id starting with "holy" and 6 otherwise, so holy_hand gives 1 and blaze_strike
        // gives 6.
        for (int slot : new int[] {1, 2}) {
            ItemStack scroll = item(slot);
            assertTrue(scroll.is(lost_journey.DIVINE_GIFT_SCROLL.get()));
            String id = gifts(scroll).iterator().next();
            assertEquals(id.startsWith("holy") ? 1 : 6, scroll.get(DataComponents.CUSTOM_MODEL_DATA).value());
        }
        // Lifting the sword with an empty cursor brings both gifts back onto it and leaves slots 1
        // and 2 empty.
        ItemStack taken = click(0, ItemStack.EMPTY);
        assertEquals(Set.of("holy_hand", "blaze_strike"), gifts(taken));
        assertTrue(item(1).isEmpty() && item(2).isEmpty());
    }

    @Test
    void slotsRefuseScrollsInTheMiddleDuplicatesAndOtherItemsAtTheSides() {
        ItemStack scroll = withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_strike");
        assertSame(scroll, click(0, scroll)); // not in the equip slot
        // Side slot 1 does take the same scroll.
        assertTrue(click(1, scroll).isEmpty());
        ItemStack same = withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_strike");
        // A second scroll with the same gift id is handed back at slot 2, and the refusal's reason
        // must be the last action-bar message.
        assertSame(same, click(2, same));
        assertEquals("§c副槽中已有相同神赐的卷轴，无法重复放入！", player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString());
        // A scroll with no gift, an orb and bread must each come back as the same instance at side
        // slot 3.
        for (ItemStack refused : List.of(new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get()),
                new ItemStack(lost_journey.NECROMANCER_ORB.get()), new ItemStack(Items.BREAD))) {
            assertSame(refused, click(3, refused));
        }
        // a shift-click sends the sword to the equip slot, and a shift-click takes it back with the side scroll
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        // Menu slot 33 is expected to show inventory slot 0, as the assert after the quick move
        // checks.
        menu.clicked(33, 0, ClickType.QUICK_MOVE, player);
        assertTrue(item(0).is(Items.IRON_SWORD));
        // Quick-moving the equip slot empties slot 0 and side slot 1. The stack that lands in
        // inventory slot 8 must carry holy_strike.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertTrue(item(0).isEmpty() && item(1).isEmpty());
        assertEquals(Set.of("holy_strike"), gifts(player.getInventory().getItem(8)));
    }

    @Test
    void aWeaponTakesAtMostFiveGifts() {
        // Six gifts wait in side slots 1 to 3, with holy_strike and blaze_strike each appearing
        // twice; the axe itself has none.
        menu.getSlot(1).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_strike", "holy_hand"));
        menu.getSlot(2).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "blaze_strike", "devourer_flame"));
        menu.getSlot(3).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_strike", "blaze_strike"));
        click(0, new ItemStack(Items.IRON_AXE));
        ItemStack axe = click(0, ItemStack.EMPTY);
        // The axe must come back with four gift ids and slot 3's scroll must stay put. Adding slot
        // 3's two gifts to those four would pass the cap of five that the last message reports.
        assertEquals(4, gifts(axe).size());
        assertFalse(item(3).isEmpty());
        assertEquals("§c你的武器最多只能拥有5个神赐！", player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString());
        // an item that is no tool takes nothing
        ItemStack bread = withGifts(Items.BREAD);
        click(0, bread);
        assertTrue(gifts(click(0, ItemStack.EMPTY)).isEmpty());
        assertFalse(item(3).isEmpty());
    }

    @Test
    void aStaffGivesUpItsAffixesAsOrbsAndTakesThemBackForProficiency() {
        // The necromancer seal goes into custody slot 0, and one tick runs so the equip is handled
        // before the staff is placed.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, new ItemStack(lost_journey.NECROMANCER_SEAL.get()));
        game.tick(1);
        ItemStack staff = new ItemStack(lost_journey.NECROMANCER_STAFF.get());
        // Affixes keep their order: SPEED_BOOST goes out to slot 1 and SUMMON_ZOMBIES to slot 2.
        OrbAffixHelper.addAffixToStaff(staff, StaffAffix.SPEED_BOOST);
        OrbAffixHelper.addAffixToStaff(staff, StaffAffix.SUMMON_ZOMBIES);
        click(0, staff);
        assertTrue(OrbAffixHelper.getSlottedAffixes(item(0)).isEmpty());
        assertEquals(StaffAffix.SPEED_BOOST, OrbAffixHelper.getOrbAffix(item(1)));
        assertEquals(StaffAffix.SUMMON_ZOMBIES, OrbAffixHelper.getOrbAffix(item(2)));
        ItemStack taken = click(0, ItemStack.EMPTY);
        // Taking the staff back returns both affixes in their original order. The last action-bar
        // message must match this proficiency text exactly.
        assertEquals(List.of(StaffAffix.SPEED_BOOST, StaffAffix.SUMMON_ZOMBIES), OrbAffixHelper.getSlottedAffixes(taken));
        assertTrue(item(1).isEmpty());
        assertEquals("§6熟练度 +2（当前: 4）", player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString());
    }

    @Test
    void giftsAndAffixesThatFindNoEmptySideSlotStayOnTheItem() {
        // Side slots 1 to 4 are filled first, so slot 5 is the only empty side slot.
        menu.getSlot(1).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_strike"));
        menu.getSlot(2).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "devourer_flame"));
        menu.getSlot(3).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "holy_hand"));
        menu.getSlot(4).set(withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), "blaze_strike"));
        click(0, withGifts(Items.IRON_SWORD, "holy_hand", "blaze_strike"));
        // Only one of the sword's two gifts can move, into slot 5. The test checks that the two
        // gift sets differ, not which gift moved.
        assertEquals(1, gifts(item(0)).size()); // one scroll to slot 5, the other gift stays
        assertEquals(1, gifts(item(5)).size());
        assertNotEquals(gifts(item(0)), gifts(item(5)));

        // Clearing slots 0 and 5 leaves slot 5 as the one free side slot for the staff.
        menu.getSlot(0).set(ItemStack.EMPTY);
        menu.getSlot(5).set(ItemStack.EMPTY);
        ItemStack staff = new ItemStack(lost_journey.NECROMANCER_STAFF.get());
        OrbAffixHelper.addAffixToStaff(staff, StaffAffix.SPEED_BOOST);
        OrbAffixHelper.addAffixToStaff(staff, StaffAffix.SUMMON_ZOMBIES);
        click(0, staff);
        // The first affix, SPEED_BOOST, becomes an orb in slot 5, while SUMMON_ZOMBIES stays
        // slotted on the staff.
        assertEquals(StaffAffix.SPEED_BOOST, OrbAffixHelper.getOrbAffix(item(5)));
        assertEquals(List.of(StaffAffix.SUMMON_ZOMBIES), OrbAffixHelper.getSlottedAffixes(item(0)));
    }

    @Test
    void closingTheScreenGivesTheContentsBack() {
        click(0, withGifts(Items.IRON_SWORD, "holy_strike"));
        // Escape closes the screen while the sword is in slot 0 and its holy_strike scroll is in a
        // side slot.
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);
        // The player's container is no longer this menu, yet the menu can still be read, and its
        // slots must now be empty.
        assertNotSame(menu, player.containerMenu);
        assertTrue(item(0).isEmpty() && item(1).isEmpty());
        // The count runs over the whole inventory, so exactly one sword and one stack with
        // holy_strike show that the contents came back once, without being lost or doubled.
        int swords = 0, scrolls = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(Items.IRON_SWORD)) swords++;
            if (gifts(player.getInventory().getItem(i)).contains("holy_strike")) scrolls++;
        }
        assertEquals(1, swords);
        assertEquals(1, scrolls);
    }
}
