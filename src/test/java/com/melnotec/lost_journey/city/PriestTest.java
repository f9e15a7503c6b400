/*
 * Tests the priest seal and divine gifts in a live TestGame. Praying with a gift scroll while the
 * seal sits in custody slot 0 adds faith and sets the last faction, which brings attribute and
 * effect blessings. Awakening raises the gift types of the faction on the held weapon, and the
 * hand-tracking moves those types to newly held items. Gifts add melee damage or heal the attacker
 * only while their condition holds. Most steps tick the game once so equip and hand changes are
 * handled before the asserts.
 */
package com.melnotec.lost_journey.city;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.PriestSeal;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class PriestTest {
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    /**
     * Arguments alternate between gift id and type, so an odd count throws
     * ArrayIndexOutOfBoundsException and a misplaced type throws ClassCastException.
     */
    static ItemStack withGifts(Item item, Object... idsAndTypes) {
        ItemStack stack = new ItemStack(item);
        for (int i = 0; i < idsAndTypes.length; i += 2) DivineGiftHelper.setGift(stack, (String) idsAndTypes[i], (Integer) idsAndTypes[i + 1]);
        return stack;
    }

    /**
     * Every scroll built here carries its single gift at type 1.
     */
    static ItemStack scroll(String gift) {
        return withGifts(lost_journey.DIVINE_GIFT_SCROLL.get(), gift, 1);
    }

    /**
     * Returns the stack read back from the curio slot after a tick, so later checks see the stack
     * the slot actually holds.
     */
    ItemStack wearSeal() {
        assertTrue(CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, new ItemStack(lost_journey.PRIEST_SEAL.get())));
        game.tick(1);
        return seal();
    }

    ItemStack seal() {
        return CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("custody").orElseThrow().getStacks().getStackInSlot(0);
    }

    /**
     * Uses a new scroll from the main hand. The hand is empty afterwards only if the scroll was
     * consumed.
     */
    void pray(String gift) {
        player.setItemInHand(InteractionHand.MAIN_HAND, scroll(gift));
        player.useItem(InteractionHand.MAIN_HAND);
    }

    String lastActionBar() {
        return player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    /**
     * Reads the type stored with one gift on the stack.
     */
    int type(ItemStack stack, String gift) {
        return DivineGiftHelper.getGifts(stack).get(gift).type;
    }

    @Test
    void prayingWithAScrollGivesFaithAndTheHolyBlessing() {
        // Base tenacity is read before the seal is worn so the blessing's gain can be measured:
        // one holy prayer must add 5.2, while the tooltip line shows 5.
        double base = player.getAttribute(ModAttributes.TENACITY).getValue();
        ItemStack seal = wearSeal();
        pray("holy_strike");
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals("§6信仰值 +1（当前: 1）", lastActionBar());
        assertEquals(1, PriestSeal.getFaith(seal));
        assertEquals("holy", PriestSeal.getLastFaction(seal));
        assertEquals(base + 5.2, player.getAttribute(ModAttributes.TENACITY).getValue(), 1e-9);
        List<String> lines = tooltip(seal);
        assertTrue(lines.contains("§b信仰值：§e1"), lines::toString);
        assertTrue(lines.contains("  §7圣光庇护：获得 §b5§7 点坚韧"), lines::toString);
    }

    @Test
    void theBlazeBlessingShortensBurningAndGivesTheBurningShield() {
        ItemStack seal = wearSeal();
        // Faith starts at 44. holy_hand brings it to 45, and devourer_flame to 46 with blaze as
        // the last faction.
        PriestSeal.addFaith(seal, 44);
        pray("holy_hand");
        double tenacity = player.getAttribute(ModAttributes.TENACITY).getValue();
        pray("devourer_flame"); // faith 46, the blaze faction now
        // At 46 faith the burning time is 0.54, and tenacity is 14 below its value under the holy
        // faction.
        assertEquals(0.54, player.getAttribute(Attributes.BURNING_TIME).getValue(), 1e-9);
        assertEquals(tenacity - 14, player.getAttribute(ModAttributes.TENACITY).getValue(), 1e-9);
        MobEffectInstance shield = player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get()));
        assertNotNull(shield);
        // The shield's amplifier is 2, which the seal's tooltip shows as Lv.3.
        assertEquals(2, shield.getAmplifier());
        assertTrue(tooltip(seal).contains("  §7燃烧之盾 Lv.3"));
        // faith past 80 is held at 80
        PriestSeal.addFaith(seal, 60);
        pray("blaze_strike");
        assertEquals(0.2, player.getAttribute(Attributes.BURNING_TIME).getValue(), 1e-9);
        assertEquals(4, player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get())).getAmplifier());

        // taking the seal off takes the blessing away
        assertTrue(CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, ItemStack.EMPTY));
        game.tick(1);
        assertEquals(1.0, player.getAttribute(Attributes.BURNING_TIME).getValue(), 1e-9);
        assertNull(player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get())));
    }

    @Test
    void aScrollIsOnlyTakenWithASealWornAndAGiftOnIt() {
        // With no seal worn the scroll stays in the hand and no message is sent. With the seal
        // worn, a scroll carrying no gift is also kept and faith stays at 0.
        pray("holy_strike");
        assertFalse(player.getMainHandItem().isEmpty());
        assertTrue(player.actionBarMessages.isEmpty());
        ItemStack seal = wearSeal();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.getMainHandItem().isEmpty());
        assertEquals(0, PriestSeal.getFaith(seal));
    }

    @Test
    void awakeningAt1000CapacityEnhancesTheGiftsOfTheLastFaction() {
        ItemStack seal = wearSeal();
        // Makes blaze the last faction, which awakening uses later.
        pray("blaze_strike");
        player.setItemInHand(InteractionHand.MAIN_HAND, withGifts(Items.IRON_SWORD, "holy_strike", 0, "blaze_strike", 0));
        game.tick(1);
        ItemStack sword = player.getMainHandItem();
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(lost_journey.SEAL_CHARGE_CRYSTAL.get(), 5));
        // Four uses of the five crystals leave the seal unawakened. The fifth brings capacity to
        // 1000 and awakens it.
        for (int i = 0; i < 4; i++) player.useItem(InteractionHand.OFF_HAND);
        game.tick(1);
        assertFalse(PriestSeal.isAwakened(seal));
        player.useItem(InteractionHand.OFF_HAND);
        game.tick(1);
        assertEquals(1000, SealCapacityUtil.getCapacity(seal));
        assertTrue(PriestSeal.isAwakened(seal));
        // Only the blaze gift on the held sword rises to type 1; holy_strike stays at 0.
        assertEquals(1, type(sword, "blaze_strike"));
        assertEquals(0, type(sword, "holy_strike"));
        List<String> lines = tooltip(sword);
        // The enhanced blaze line gains a prefix and shows +60%. holy_strike at type 0 shows +35%,
        // which matches 10 damage becoming 13.5 in the damage test.
        assertTrue(lines.contains("§c[强化] §c【燃烧】§5炽热打击"), lines::toString);
        assertTrue(lines.contains("  §7对燃烧的生物造成 §c+60%§7 伤害"), lines::toString);
        assertTrue(lines.contains("§f§9【圣光】§5神圣打击"), lines::toString);
        assertTrue(lines.contains("  §7对满血生物造成 §c+35%§7 伤害"), lines::toString);

        // the main hand follows (a tick on, when the hand's last-tick copy holds the new types): the item now held
        // gets the seal's types
        game.tick(1);
        // Once the selection moves to the axe, its blaze gift devourer_flame becomes 1 and
        // holy_hand drops to 0. The sword that is no longer held returns to 0.
        ItemStack axe = withGifts(Items.IRON_AXE, "devourer_flame", 0, "holy_hand", 1);
        player.getInventory().setItem(1, axe);
        player.getInventory().selected = 1;
        game.tick(1);
        assertEquals(1, type(axe, "devourer_flame"));
        assertEquals(0, type(axe, "holy_hand"));
        assertEquals(0, type(sword, "blaze_strike")); // the sword that left the hand is reset

        // taken onto the cursor, the axe is reset; another axe with its own types is not
        ItemStack other = withGifts(Items.IRON_AXE, "devourer_flame", 1);
        player.getInventory().setItem(5, other);
        player.containerMenu.setCarried(player.getInventory().removeItem(1, 1));
        game.tick(1);
        assertEquals(0, type(player.containerMenu.getCarried(), "devourer_flame"));
        assertEquals(1, type(other, "devourer_flame"));
    }

    @Test
    void finishAllTasksAwakensTheSealForTheHolyFaction() {
        ItemStack seal = wearSeal();
        player.setItemInHand(InteractionHand.MAIN_HAND, withGifts(Items.IRON_SWORD, "holy_hand", 0, "devourer_flame", 1, "holy_strike", 0));
        game.tick(1);
        // Before awakening, devourer_flame at type 1 is held at 0 on the held sword.
        assertEquals(0, type(player.getMainHandItem(), "devourer_flame")); // not awakened yet
        // The command must report 1. Afterwards the seal is awakened for holy, tenacity sits 5
        // above base, holy_hand is 1 and devourer_flame is 0.
        assertEquals(1, game.run("finishalltasks"));
        assertTrue(player.actionBarMessages.stream().anyMatch(m -> m.getString().equals("§6[指令] 神官封印觉醒已完成。")));
        assertTrue(PriestSeal.isAwakened(seal));
        assertEquals("holy", PriestSeal.getLastFaction(seal));
        assertEquals(5.0, player.getAttribute(ModAttributes.TENACITY).getValue() - player.getAttribute(ModAttributes.TENACITY).getBaseValue(), 1e-9);
        assertEquals(1, type(player.getMainHandItem(), "holy_hand"));
        assertEquals(0, type(player.getMainHandItem(), "devourer_flame"));
        assertTrue(tooltip(player.getMainHandItem()).contains("  §7对满血生物造成 §c+105%§7 伤害")); // the float 1.05, rounded
    }

    @Test
    void aContainerSavedToThePlayerLoadsBackWithItsItems() {
        // A sword in slot 3 of a nine-slot container must survive a save to the player and a load
        // back, keeping both its item and its gift type.
        SimpleContainer box = new SimpleContainer(9);
        box.setItem(3, withGifts(Items.IRON_SWORD, "holy_strike", 1));
        DivineGiftHelper.saveContainerToPlayer(player, box);
        ItemStack back = DivineGiftHelper.loadContainerFromPlayer(player).getItem(3);
        assertTrue(back.is(Items.IRON_SWORD));
        assertEquals(1, type(back, "holy_strike"));
    }

    LivingEntity golem() {
        // An iron golem at x 2 is the target, giving it room to take hits of 10.
        LivingEntity golem = EntityType.IRON_GOLEM.create(level);
        golem.moveTo(2, 64, 0);
        level.addFreshEntity(golem);
        return golem;
    }

    float hit(LivingEntity target, ItemStack weapon) {
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        float before = target.getHealth();
        // Returns the health lost by one player-attack hit of 10 with the weapon held in the main
        // hand.
        target.invulnerableTime = 0; // as once the last hit's cooldown has run out
        target.hurt(player.damageSources().playerAttack(player), 10);
        return before - target.getHealth();
    }

    @Test
    void giftsAddTheirDamageOnlyWhenTheirConditionHolds() {
        LivingEntity golem = golem();
        ItemStack holyStrike = withGifts(Items.IRON_SWORD, "holy_strike", 0);
        // holy_strike type 0 turns 10 into 13.5 only at full health, and gives a plain 10 once the
        // golem is hurt. At type 1 on a healed golem it gives 20.5.
        assertEquals(13.5f, hit(golem, holyStrike), 1e-4); // full health
        assertEquals(10f, hit(golem, holyStrike), 1e-4);
        golem.heal(100);
        assertEquals(20.5f, hit(golem, withGifts(Items.IRON_SWORD, "holy_strike", 1)), 1e-4);

        ItemStack holyHand = withGifts(Items.IRON_SWORD, "holy_hand", 1);
        // holy_hand gives a plain 10 until weakness, slowness and regeneration are applied, and
        // then gives 13.
        assertEquals(10f, hit(golem, holyHand), 1e-4);
        golem.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200));
        golem.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200));
        golem.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
        assertEquals(13f, hit(golem, holyHand), 1e-4); // 2 of the 3 effects count

        ItemStack blaze = withGifts(Items.IRON_SWORD, "blaze_strike", 0);
        // blaze_strike adds damage only while the golem burns: 12 at type 0 and 16 at type 1.
        assertEquals(10f, hit(golem, blaze), 1e-4);
        golem.setRemainingFireTicks(100);
        assertEquals(12f, hit(golem, blaze), 1e-4);
        assertEquals(16f, hit(golem, withGifts(Items.IRON_SWORD, "blaze_strike", 1)), 1e-4);

        // a hit by something that is not a player gets nothing
        golem.heal(100);
        float before = golem.getHealth();
        golem.invulnerableTime = 0;
        golem.hurt(level.damageSources().generic(), 10);
        assertEquals(10f, before - golem.getHealth(), 1e-4);
    }

    @Test
    void theDevourerFlameHealsTheAttackerAndPutsOutTheFire() {
        LivingEntity golem = golem();
        // The player starts at 5 health. devourer_flame type 1 against a burning golem heals to 14
        // and puts the fire out, while type 0 heals only 3, from 5 to 8.
        player.setHealth(5);
        ItemStack flame = withGifts(Items.IRON_SWORD, "devourer_flame", 1);
        hit(golem, flame);
        assertEquals(5f, player.getHealth()); // not burning: nothing
        golem.setRemainingFireTicks(100);
        hit(golem, flame);
        assertEquals(14f, player.getHealth(), 1e-4);
        assertFalse(golem.isOnFire());
        player.setHealth(5);
        golem.setRemainingFireTicks(100);
        hit(golem, withGifts(Items.IRON_SWORD, "devourer_flame", 0));
        assertEquals(8f, player.getHealth(), 1e-4);
    }
}
