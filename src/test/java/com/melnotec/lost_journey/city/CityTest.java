/*
 * JUnit tests that boot a TestGame server and client and check the city features. They cover the
 * bell-on-barrel core and its ownership, the R-key city screen and its two-click upgrade, and the
 * packet-driven upgrade rules and costs. They also cover the custody slots from seal
 * amplification, raids at the core, and the items and prosperity a raid victory hands out. Each
 * test gets a new game. Client-side results are read from BuildScreen's static fields
 * STATUS_MESSAGE, CLIENT_LEVELS and clientProsperity.
 */
package com.melnotec.lost_journey.city;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.CityUpgradePacket;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;
import com.melnotec.lost_journey.library.screen.BuildScreen;
import com.melnotec.lost_journey.lost_journey;
import com.melnotec.lost_journey.raid.Raid;
import com.melnotec.lost_journey.raid.Raiddata;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

class CityTest {
    /**
     * The core barrel sits here and the bell at CORE.above(), which is why messages show (10, 64,
     * 10) and the teleport goes to y 65.
     */
    static final BlockPos CORE = new BlockPos(10, 64, 10);
    TestGame game;
    ServerPlayer player;
    ServerLevel level;
    Minecraft mc = Minecraft.getInstance();

    /**
     * Minecraft.getInstance() is shared by every test, so any screen left open by an earlier test
     * is cleared before this one starts.
     */
    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        mc.setScreen(null);
    }

    @AfterEach
    void stop() {
        mc.setScreen(null);
        // The server is stopped so the next test can boot a fresh one.
        game.server.stop();
    }

    /**
     * Calling this creates the player's city record; a test that needs no record must post its
     * event before the first call.
     */
    CityBuildingData.PlayerCityData city() {
        return CityBuildingData.get(level).getOrCreate(player.getUUID());
    }

    /**
     * Barrel first, then bell on top. The second test uses the opposite order to show that both
     * orders activate the core.
     */
    void activateCore() {
        assertTrue(level.placeBlock(player, CORE, Blocks.BARREL.defaultBlockState()));
        assertTrue(level.placeBlock(player, CORE.above(), Blocks.BELL.defaultBlockState()));
    }

    /**
     * Throws if the player has received no chat at all.
     */
    String lastChat(ServerPlayer p) {
        return p.chatMessages.get(p.chatMessages.size() - 1).getString();
    }

    /**
     * The tests read BuildScreen.STATUS_MESSAGE or the city data straight after, with no tick in
     * between.
     */
    void upgrade(String id) {
        PacketDistributor.sendToServer(new CityUpgradePacket(id));
    }

    /**
     * Only the owner's own break clears the stored centre; the other player's attempt is refused
     * and leaves the bell standing.
     */
    @Test
    void bellOnBarrelActivatesTheCoreAndOnlyItsOwnerBreaksIt() {
        activateCore();
        assertEquals("§a已激活失落核心", lastChat(player));
        assertEquals(CORE, TownCenterSavedData.get(level).getPlayerCenter(player.getUUID()));

        ServerPlayer other = new ServerPlayer(game.server, level, "Other");
        game.server.getPlayerList().placeNewPlayer(other);
        assertFalse(level.destroyBlockBy(other, CORE.above()));
        assertEquals("§c这是他人的失落核心，无法破坏！", lastChat(other));
        assertTrue(level.getBlockState(CORE.above()).is(Blocks.BELL));

        assertTrue(level.destroyBlockBy(player, CORE));
        assertEquals("§c失落核心遭到破坏", lastChat(player));
        assertNull(TownCenterSavedData.get(level).getPlayerCenter(player.getUUID()));
    }

    /**
     * A second core replaces the first in TownCenterSavedData, so breaking the old barrel gives no
     * ownership message.
     */
    @Test
    void barrelPlacedUnderABellAlsoActivatesAndANewCoreReplacesTheOld() {
        activateCore();
        BlockPos second = new BlockPos(30, 64, 30);
        level.placeBlock(player, second.above(), Blocks.BELL.defaultBlockState());
        level.placeBlock(player, second, Blocks.BARREL.defaultBlockState());
        assertEquals(second, TownCenterSavedData.get(level).getPlayerCenter(player.getUUID()));
        // the old core is nobody's any more
        ServerPlayer other = new ServerPlayer(game.server, level, "Other");
        game.server.getPlayerList().placeNewPlayer(other);
        assertTrue(level.destroyBlockBy(other, CORE));
        assertTrue(other.chatMessages.isEmpty());
    }

    /**
     * A new city shows the town centre at level 1 and the golem factory at 0; the same key both
     * opens and closes the screen.
     */
    @Test
    void rOpensTheCityScreenWithTheLevelsAndRClosesIt() {
        city().prosperity = 42;
        mc.pressKey(GLFW.GLFW_KEY_R);
        assertInstanceOf(BuildScreen.class, mc.screen);
        assertEquals(1, BuildScreen.CLIENT_LEVELS.get("town_center"));
        assertEquals(0, BuildScreen.CLIENT_LEVELS.get("golem_factory"));
        List<String> shown = mc.render(0, 0).texts;
        assertTrue(shown.contains("§6繁荣度: §e42"), shown::toString);
        assertTrue(shown.contains("§e核心模板"), shown::toString);
        assertTrue(shown.contains("§a↑"), shown::toString);

        mc.pressKey(GLFW.GLFW_KEY_R);
        assertNull(mc.screen);
    }

    /**
     * The first click only arms a confirmation; the second upgrades. Prosperity goes from 5 to 2,
     * so the town centre's step from 1 to 2 costs 3.
     */
    @Test
    void twoClicksOnTheArrowUpgradeTheTownCenter() {
        city().prosperity = 5;
        mc.pressKey(GLFW.GLFW_KEY_R);
        // the town centre row: panel left 89, first row y 7, its arrow right of the 180 px name
        assertTrue(mc.click(290, 10, 0));
        assertTrue(mc.render(0, 0).texts.contains("§e确认?"));
        assertTrue(mc.click(290, 10, 0));
        assertEquals(2, city().getLevel("town_center"));
        assertEquals(2, city().prosperity);
        List<String> shown = mc.render(0, 0).texts;
        assertTrue(shown.contains("§a✔ 升级成功！"), shown::toString);
        assertTrue(shown.contains("§6繁荣度: §e2"), shown::toString);
        // the confirmation runs out after 40 ticks
        mc.click(290, 10, 0);
        for (int i = 0; i < 40; i++) mc.tick();
        assertFalse(mc.render(0, 0).texts.contains("§e确认?"));
    }

    /**
     * With 1000 prosperity, joint_operations is refused for its template requirement, but at 199
     * the refusal is about its 200 cost. The prosperity check therefore runs before the template
     * check. The first golem_factory upgrade costs 10 and the second 30, which gives 1000 - 10 -
     * 30.
     */
    @Test
    void upgradesAreRefusedInTheirOrder() {
        city().prosperity = 1000;
        upgrade("joint_operations"); // needs the function template at 3
        assertEquals("§c需要 功能模板 至少 3 级！", BuildScreen.STATUS_MESSAGE);
        upgrade("defense_template"); // held at the core's level 1
        assertEquals("§c核心模板等级不足（需要 Lv.2）！", BuildScreen.STATUS_MESSAGE);
        upgrade("golem_factory"); // a child may reach its template's level 1
        upgrade("golem_factory");
        assertEquals("§c核心模板等级不足（需要 Lv.2）！", BuildScreen.STATUS_MESSAGE);
        city().setLevel("town_center", 10);
        city().setLevel("defense_template", 10);
        upgrade("golem_factory");
        assertEquals(2, city().getLevel("golem_factory"));
        assertEquals(1000 - 10 - 30, city().prosperity);
        upgrade("golem_factory");
        assertEquals("§c已达最高等级！", BuildScreen.STATUS_MESSAGE);
        upgrade("town_center"); // 10 is the core's own maximum
        assertEquals("§c已达最高等级！", BuildScreen.STATUS_MESSAGE);
        city().prosperity = 199;
        upgrade("joint_operations");
        assertEquals("§c繁荣度不足！需要 200 繁荣度", BuildScreen.STATUS_MESSAGE);
        assertEquals(0, city().getLevel("joint_operations"));
        // An unknown id leaves STATUS_MESSAGE untouched, so it is emptied first to prove that
        // nothing was written.
        BuildScreen.STATUS_MESSAGE = "";
        upgrade("no_such_building");
        assertEquals("", BuildScreen.STATUS_MESSAGE);
    }

    /**
     * The economic template starts at 1. Its steps 1 to 2 and 2 to 3 cost 5 and 20, and the third
     * try is refused. wealth_supply climbs 0 to 3 for 10 + 25 + 50, and the last refusal text
     * names the core's level.
     */
    @Test
    void templatesCapTheirChildrenAndCostsFollowTheTables() {
        CityBuildingData.PlayerCityData c = city();
        c.prosperity = 10_000;
        c.setLevel("town_center", 3);
        for (int i = 0; i < 3; i++) upgrade("economic_template");
        assertEquals(3, c.getLevel("economic_template")); // 1 -> 3, held by the core at 3
        assertEquals(10_000 - 5 - 20, c.prosperity);
        for (int i = 0; i < 5; i++) upgrade("wealth_supply");
        assertEquals(3, c.getLevel("wealth_supply")); // 7 levels, held at the template's 3
        assertEquals("§c核心模板等级不足（需要 Lv.4）！", BuildScreen.STATUS_MESSAGE);
        assertEquals(10_000 - 25 - (10 + 25 + 50), c.prosperity);
    }

    /**
     * base is read before any upgrade. Two upgrades add two slots after a tick. A player whose
     * record is already at 4 when joining gets four extra slots.
     */
    @Test
    void sealAmplificationAddsCustodySlotsAtUpgradeAndLogin() {
        var custody = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("custody").orElseThrow();
        int base = custody.getSlots();
        CityBuildingData.PlayerCityData c = city();
        c.prosperity = 100;
        c.setLevel("town_center", 2);
        c.setLevel("defense_template", 2);
        upgrade("seal_amplification");
        upgrade("seal_amplification");
        game.tick(1);
        assertEquals(base + 2, custody.getSlots());

        ServerPlayer other = new ServerPlayer(game.server, level, "Other");
        CityBuildingData.get(level).getOrCreate(other.getUUID()).setLevel("seal_amplification", 4);
        game.server.getPlayerList().placeNewPlayer(other);
        game.tick(1);
        assertEquals(base + 4, CuriosApi.getCuriosInventory(other).orElseThrow().getStacksHandler("custody").orElseThrow().getSlots());
    }

    /**
     * The first registered raid is used; these tests do not depend on which one it is.
     */
    Raiddata anyRaid() {
        return game.server.registryAccess().registryOrThrow(Raiddata.REGISTRY_KEY).stream().findFirst().orElseThrow();
    }

    /**
     * golem_factory 2 spawns two golems at the block centre one block above the core.
     * joint_operations 1 sends other players a call for help whose click runs a teleport to y 65.
     */
    @Test
    void aRaidAtTheCoreCallsGolemsAndSendsTheCallForHelp() {
        activateCore();
        CityBuildingData.PlayerCityData c = city();
        c.setLevel("golem_factory", 2);
        c.setLevel("joint_operations", 1);
        ServerPlayer other = new ServerPlayer(game.server, level, "Other");
        game.server.getPlayerList().placeNewPlayer(other);
        new Raid(level, CORE, anyRaid(), false).start();

        List<IronGolem> golems = level.getEntitiesOfClass(IronGolem.class, new AABB(CORE).inflate(3), g -> true);
        assertEquals(2, golems.size());
        assertEquals(CORE.getX() + 0.5, golems.get(0).getX());
        assertEquals(CORE.getY() + 1, golems.get(0).getY());
        Component sos = other.chatMessages.stream().filter(m -> m.getString().contains("正在遭受袭击")).findFirst().orElseThrow();
        assertEquals("§eTester §7的失落核心 §a(10, 64, 10) §7正在遭受袭击！", sos.getString());
        ClickEvent click = sos.getSiblings().get(0).getStyle().getClickEvent();
        assertEquals("/execute in minecraft:overworld run tp @p 10 65 10", click.getValue());
        assertEquals(ClickEvent.Action.RUN_COMMAND, click.getAction());

        // a raid elsewhere, or at level 1 of the factory
        new Raid(level, CORE.offset(1, 0, 0), anyRaid(), false).start();
        assertEquals(2, level.getEntitiesOfClass(IronGolem.class, new AABB(CORE).inflate(5), g -> true).size());
        c.setLevel("golem_factory", 1);
        c.setLevel("joint_operations", 0);
        int before = other.chatMessages.size();
        new Raid(level, CORE, anyRaid(), false).start();
        assertEquals(3, level.getEntitiesOfClass(IronGolem.class, new AABB(CORE).inflate(3), g -> true).size());
        assertTrue(other.chatMessages.subList(before, other.chatMessages.size()).stream().noneMatch(m -> m.getString().contains("正在遭受袭击")));

        // an owner who is offline is named 未知
        BlockPos otherCore = new BlockPos(40, 64, 40);
        level.placeBlock(other, otherCore, Blocks.BARREL.defaultBlockState());
        level.placeBlock(other, otherCore.above(), Blocks.BELL.defaultBlockState());
        CityBuildingData.get(level).getOrCreate(other.getUUID()).setLevel("joint_operations", 1);
        game.server.getPlayerList().remove(other);
        new Raid(level, otherCore, anyRaid(), false).start();
        assertTrue(player.chatMessages.stream().anyMatch(m -> m.getString().equals("§e未知 §7的失落核心 §a(40, 64, 40) §7正在遭受袭击！")));
    }

    /**
     * Posts the victory event for CORE directly, so no raid has to be fought.
     */
    void victory() {
        NeoForge.EVENT_BUS.post(new RaidVictoryEvent(level, CORE, anyRaid(), player.getUUID()));
    }

    /**
     * Totals an item across every slot, because rewards may split over several stacks.
     */
    int count(BarrelBlockEntity barrel, Item item) {
        int n = 0;
        for (int i = 0; i < barrel.getContainerSize(); i++) if (barrel.getItem(i).is(item)) n += barrel.getItem(i).getCount();
        return n;
    }

    /**
     * Food supply 1 adds 32 bread, and slot 0 is filled from 60 to 64 before new stacks are used:
     * 60 + 32 = 92. Gift supply 2 gives two scrolls. Each holds one gift of type 1, with model
     * data 1 when the id starts with "holy" and 6 otherwise.
     */
    @Test
    void aVictoryFillsTheCoreBarrelByBuildingLevel() {
        activateCore();
        BarrelBlockEntity barrel = (BarrelBlockEntity) level.getBlockEntity(CORE);
        barrel.setItem(0, new ItemStack(Items.BREAD, 60));
        CityBuildingData.PlayerCityData c = city();
        Map<String, Integer> levels = Map.of("clay_guild", 3, "emerald_guild", 2, "gunpowder_supply", 6, "steel_supply", 1,
                "food_supply", 1, "wealth_supply", 4, "gift_supply", 2, "necromancer_orb_supply", 3);
        levels.forEach(c::setLevel);
        victory();
        assertEquals(100, count(barrel, Items.CLAY_BALL));
        assertEquals(40, count(barrel, Items.EMERALD));
        assertEquals(128, count(barrel, Items.GUNPOWDER));
        assertEquals(25, count(barrel, Items.IRON_BLOCK));
        assertEquals(92, count(barrel, Items.BREAD));
        assertEquals(64, barrel.getItem(0).getCount()); // the partial bread stack was topped up first
        assertEquals(15, count(barrel, net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                ResourceLocation.parse("shipping_box:gold_creeper_coin"))));
        assertEquals(2, count(barrel, lost_journey.NECROMANCER_ORB.get()));
        assertEquals(2, count(barrel, lost_journey.REINFORCED_NECROMANCER_ORB.get()));
        assertEquals(2, count(barrel, lost_journey.DIVINE_GIFT_SCROLL.get()));
        for (int i = 0; i < barrel.getContainerSize(); i++) {
            ItemStack s = barrel.getItem(i);
            if (!s.is(lost_journey.DIVINE_GIFT_SCROLL.get())) continue;
            var gifts = com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper.getGifts(s);
            assertEquals(1, gifts.size());
            String id = gifts.keySet().iterator().next();
            assertEquals(1, gifts.get(id).type);
            int cmd = s.get(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA).value();
            assertEquals(id.startsWith("holy") ? 1 : 6, cmd);
        }
    }

    /**
     * Slot 0 is left as the only free slot. The first victory finds no city record and adds
     * nothing. Then 4 of the 192 iron blocks fill slot 0 and 188 drop, and all 100 coins drop, at
     * 1.5 blocks above the core.
     */
    @Test
    void aFullBarrelDropsTheRestAboveItAndNoRecordGivesNothing() {
        activateCore();
        BarrelBlockEntity barrel = (BarrelBlockEntity) level.getBlockEntity(CORE);
        for (int i = 1; i < barrel.getContainerSize(); i++) barrel.setItem(i, new ItemStack(Items.OBSIDIAN, 64));
        victory(); // no city record yet: nothing happens
        assertTrue(barrel.getItem(0).isEmpty());
        city().setLevel("steel_supply", 5);
        city().setLevel("wealth_supply", 7);
        city().setLevel("necromancer_orb_supply", 1);
        barrel.setItem(0, new ItemStack(Items.IRON_BLOCK, 60));
        victory();
        assertEquals(64, barrel.getItem(0).getCount());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(CORE.above()).inflate(1), e -> true);
        // 192 iron blocks (4 fit) and 100 coins (none fit) drop in whole stacks of at most 64
        Item coin = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse("shipping_box:gold_creeper_coin"));
        for (Item item : List.of(Items.IRON_BLOCK, coin)) {
            List<ItemEntity> of = drops.stream().filter(e -> e.getItem().is(item)).toList();
            assertTrue(of.stream().allMatch(e -> e.getItem().getCount() <= 64), item::toString);
            assertEquals(item == coin ? 100 : 188, of.stream().mapToInt(e -> e.getItem().getCount()).sum());
        }
        ItemEntity iron = drops.stream().filter(e -> e.getItem().is(Items.IRON_BLOCK)).findFirst().orElseThrow();
        assertEquals(CORE.getY() + 1.5, iron.getY());
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(lost_journey.NECROMANCER_ORB.get())));
    }

    /**
     * Levels 0 to 4 give 0, 10, 20, 40 and 100 prosperity. The status line and clientProsperity
     * left at the end come from the level 4 pass.
     */
    @Test
    void warSustenanceRaisesProsperityAndTellsTheLord() {
        CityBuildingData.PlayerCityData c = city();
        int[] gains = {0, 10, 20, 40, 100};
        for (int lv = 0; lv <= 4; lv++) {
            c.prosperity = 0;
            c.setLevel("war_sustenance", lv);
            victory();
            assertEquals(gains[lv], c.prosperity);
        }
        assertEquals("§6⚔ 以战养战：获得 100 繁荣度！", BuildScreen.STATUS_MESSAGE);
        assertEquals(100, BuildScreen.clientProsperity);
    }
}
