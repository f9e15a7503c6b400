/*
 * Tests for the mod's items, seals and tooltips, each run against a fresh TestGame. They check
 * which ids the mod registers and what its creative tab shows, how the seal charge crystal picks
 * and fills a seal worn in the Curios custody slots, and which tooltip lines quality data adds.
 * Stacks are prepared with withData and tag, and seals are placed through custody. Results are
 * read back as plain text through tooltip and last, which strip § formatting codes so the
 * assertions compare bare strings.
 */
package com.melnotec.lost_journey.core;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Items, seals and tooltips of the core area: registration, the charge crystal, the seal store, the tooltips. */
class CoreItemsTest {
    /**
     * Every id the tests look up lives in the mod's own namespace.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(lost_journey.MODID, path);
    }

    static IDynamicStackHandler custody(TestGame g) {
        // The handler of the player's "custody" curio slots. Each orElseThrow fails the test
        // outright if the player has no curios inventory or no such slot type.
        return CuriosApi.getCuriosInventory(g.player).orElseThrow().getStacksHandler("custody").orElseThrow().getStacks();
    }

    static List<String> tooltip(ItemStack stack) {
        // The regex removes each § together with the one character after it, so colour and style
        // codes never take part in the string comparisons. Index 0 of the result is the item name.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(c -> c.getString().replaceAll("§.", "")).toList();
    }

    static ItemStack withData(ItemStack stack, CompoundTag tag) {
        // Replaces any existing custom data with the tag and returns the same stack, so a call can
        // be nested inside a constructor expression.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    // J1, J2, J3, J35, J37: what the constructor hands to the registries, and the creative tab
    @Test
    void bootstrapFillsTheRegistriesAndTheTab() {
        TestGame g = new TestGame();
        for (String item : List.of("lost_item", "elite_medal", "night_soul_lan_seeds", "element_book", "prophet_seal", "nightmare_seal",
                "seal_charge_crystal", "divine_gift_scroll", "necromancer_orb", "war_monk_spawn_egg", "necromancer_spawn_egg"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("night_soul_lan")));
        for (String p : List.of("calamity_particle", "trick_particle", "totem_particle", "ghost_particle"))
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id(p)), p);
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("necromancer_summon")));
        // The damage type is data driven, so it is read from the server's registry access rather
        // than from a static registry.
        assertEquals("pursuit_damage", g.server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(lost_journey.PURSUIT_DAMAGE).value().msgId());
        assertEquals(16, new ItemStack(lost_journey.SEAL_CHARGE_CRYSTAL.get()).getMaxStackSize());
        assertEquals(1, new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get()).getMaxStackSize());
        assertEquals(8, new ItemStack(lost_journey.SUPER_FROZEN_WATERMELON.get()).get(DataComponents.FOOD).nutrition());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main_tab"));
        assertEquals("Lost Journey", tab.getDisplayName().getString());
        // The display items are copied once so that the later filters all work on the same
        // snapshot.
        List<ItemStack> items = List.copyOf(tab.getDisplayItems());
        assertTrue(items.stream().anyMatch(s -> s.is(lost_journey.NIGHTMARE_SEAL.get())));
        assertFalse(items.stream().anyMatch(s -> s.is(lost_journey.LOST_ITEM.get())));
        List<ItemStack> scrolls = items.stream().filter(s -> s.is(lost_journey.DIVINE_GIFT_SCROLL.get())).toList();
        // The tab lists four scroll variants, told apart by custom model data (1 on the first, 6
        // on the third). The fourth carries divine_gifts.devourer_flame.type = 1 in its custom
        // data.
        assertEquals(4, scrolls.size());
        assertEquals(1, scrolls.get(0).get(DataComponents.CUSTOM_MODEL_DATA).value());
        assertEquals(6, scrolls.get(2).get(DataComponents.CUSTOM_MODEL_DATA).value());
        assertEquals(1, scrolls.get(3).get(DataComponents.CUSTOM_DATA).copyTag().getCompound("divine_gifts").getCompound("devourer_flame").getInt("type"));
    }

    // J4, J10, J11: the crystal charges a worn seal; the seal awakens on its own tick; the tooltip shows it
    @Test
    void crystalChargesAWornSealThatThenAwakens() {
        TestGame g = new TestGame();
        // The seal starts at 900, so the crystal's 200 charge is cut at the 1000 cap and only 100
        // is really added.
        ItemStack seal = withData(new ItemStack(lost_journey.PALADIN_SEAL.get()), tag("seal_capacity", 900));
        custody(g).setStackInSlot(0, seal);
        // One tick lets the curios slot register the seal as equipped before the crystal looks for
        // worn seals.
        g.tick(1);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.SEAL_CHARGE_CRYSTAL.get(), 3));
        assertEquals(InteractionResult.SUCCESS, g.player.useItem(InteractionHand.MAIN_HAND));
        assertEquals("燃烧之血 为封印物注入了 200 封印容量（900→1000）", last(g.player.actionBarMessages));
        // A successful use outside creative mode consumes one crystal, leaving 3 - 1 = 2.
        assertEquals(2, g.player.getMainHandItem().getCount());
        ItemStack worn = custody(g).getStackInSlot(0);
        assertEquals(1000, SealCapacityUtil.getCapacity(worn));
        // Awakening happens on the seal's own tick, not on the use, so it is checked only after 20
        // ticks.
        g.tick(20);
        assertTrue(SealCapacityUtil.isAwakened(worn, "paladin_awakened"));
        List<String> lines = tooltip(worn);
        assertEquals("封印容量：1000/1000", lines.get(1));
        assertTrue(lines.contains("圣愈庇护：获得伤害吸收时额外获得10秒生命恢复II"));
    }

    // J4 rules: the pick is among the non-full seals; nothing to charge fails and uses nothing; creative keeps the item
    @Test
    void crystalOnlyChargesSealsBelowTheCap() {
        TestGame g = new TestGame();
        custody(g).setStackInSlot(0, withData(new ItemStack(lost_journey.PROPHET_SEAL.get()), tag("seal_capacity", 1000)));
        ItemStack crystal = new ItemStack(lost_journey.SEAL_CHARGE_CRYSTAL.get(), 2);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        // The only worn seal is already at 1000, so there is nothing to charge. The use fails,
        // sends a message, and leaves the held stack at 2.
        assertEquals(InteractionResult.FAIL, g.player.useItem(InteractionHand.MAIN_HAND));
        assertEquals("没有需要充能的封印物", last(g.player.actionBarMessages));
        assertEquals(2, crystal.getCount());

        // A bard seal with no data counts as capacity 0, so it is a valid target. The tick lets it
        // register as worn.
        custody(g).setStackInSlot(0, new ItemStack(lost_journey.BARD_SEAL.get()));
        g.tick(1);
        g.player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, g.player.useItem(InteractionHand.MAIN_HAND));
        // In creative mode the use succeeds but consumes nothing, and the seal goes from 0 to 200.
        assertEquals(2, crystal.getCount());
        assertEquals(200, SealCapacityUtil.getCapacity(custody(g).getStackInSlot(0)));
        assertEquals("燃烧之血 为封印物注入了 200 封印容量（0→200）", last(g.player.actionBarMessages));
    }

    // J5, J9: the scroll's use passes; a simple seal goes into a custody slot and does nothing there
    @Test
    void scrollPassesAndSimpleSealsAreInert() {
        TestGame g = new TestGame();
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get()));
        // The scroll's use returns PASS, meaning no use action is claimed.
        assertEquals(InteractionResult.PASS, g.player.useItem(InteractionHand.MAIN_HAND));
        ItemStack seal = new ItemStack(lost_journey.NIGHTMARE_SEAL.get());
        assertEquals(1, seal.getMaxStackSize());
        custody(g).setStackInSlot(0, seal);
        g.tick(40);
        // After 40 ticks the slot still holds the very same instance, and no custom data has been
        // written to it.
        assertSame(seal, custody(g).getStackInSlot(0));
        assertNull(seal.get(DataComponents.CUSTOM_DATA));
    }

    // J13: the quality line on any stack with quality, the crop line on known crops
    @Test
    void cropQualityTooltip() {
        new TestGame();
        // A quality of 2 gives the tier line at index 1. Apple is a known crop, so it also gets a
        // crop line at index 2 that names the 100-second fragrance.
        List<String> apple = tooltip(withData(new ItemStack(Items.APPLE), tag("quality", 2)));
        assertEquals("✧ 品质: 金", apple.get(1));
        assertTrue(apple.get(2).contains("清香（100秒）"));
        // Bread carries its tier under "food_quality" and is not a known crop, so the tier line is
        // the only line after the name.
        List<String> stick = tooltip(withData(new ItemStack(Items.BREAD), tag("food_quality", 3)));
        assertEquals(List.of("✧ 品质: 钻石"), stick.subList(1, stick.size()));
        CompoundTag nested = new CompoundTag();
        // A third way to hold the tier: a nested "quality_food" compound with its own "quality"
        // key.
        nested.put("quality_food", tag("quality", 1));
        assertEquals("✧ 品质: 铁", tooltip(withData(new ItemStack(Items.WHEAT), nested)).get(1));
        // Quality 0 adds no line at all, leaving just the item name.
        assertEquals(1, tooltip(withData(new ItemStack(Items.APPLE), tag("quality", 0))).size());
        ItemStack orange = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("kaleidoscope_orchard:orange")));
        // The orange at quality 3 shows the same 20 absorption that it grants when worn with
        // fragrance.
        assertTrue(tooltip(withData(orange, tag("quality", 3))).get(2).contains("+20伤害吸收"));
    }

    /**
     * A compound holding one int entry, enough for each quality or capacity key used here.
     */
    static CompoundTag tag(String key, int value) {
        CompoundTag t = new CompoundTag();
        t.putInt(key, value);
        return t;
    }

    static String last(List<Component> messages) {
        // The newest message without formatting codes. An empty list makes the index -1 and
        // throws, so callers only use it after a message is expected.
        return messages.get(messages.size() - 1).getString().replaceAll("§.", "");
    }
}
