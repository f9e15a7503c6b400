/*
 * Checks the atoner seal through the shared Kit. Wearing it in a custody slot writes ten curses
 * into its custom data, applies their effects and opens five sin_item slots. Sin items worn there
 * move curses out of the seal's active set into their own data until all ten are absorbed, which
 * brings blessings. Each test makes a fresh Kit with its own player, equips through the curios
 * handler, and ticks so the equip takes hold. It then reads attributes, effects, formatted-free
 * tooltips and custom data. Awakening comes from five charge crystals or from the finishalltasks
 * command.
 */
package com.melnotec.lost_journey.faceless;

import static com.melnotec.lost_journey.faceless.Kit.data;
import static com.melnotec.lost_journey.faceless.Kit.tooltip;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.custogy.custody.AtonerSeal.AtonerSeal;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AtonerSealTest {
    /**
     * Reads a sin item's absorbed_curses string list as plain strings; an item without that key
     * gives an empty list.
     */
    static List<String> curses(ItemStack sinItem) {
        ListTag list = data(sinItem).getList("absorbed_curses", Tag.TAG_STRING);
        return IntStream.range(0, list.size()).mapToObj(list::getString).toList();
    }

    @Test
    void wornSealLaysItsTenCursesAndUnequipLiftsThem() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        // The ten ids are stored as soon as the seal is worn. The checks after follow from them:
        // weakness at amplifier 1, max health 20 cut by 30% to 14, and heal rate 0.7.
        assertEquals(10, data(seal).getList("curses", Tag.TAG_STRING).size());
        assertEquals(1, k.player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(14.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(0.7, k.value(ModAttributes.HEAL_RATE), 1e-9);
        List<String> lines = tooltip(seal);
        // Both lines are matched whole, because Kit strips the formatting codes from each tooltip
        // line.
        assertTrue(lines.contains("救赎进度：0%") && lines.contains("  衰老之咒:最大生命值减少30%"), lines.toString());
        // Unequipping must undo all three: no weakness, max health back to 20 and heal rate back
        // to 1.
        k.takeOff("custody", 0);
        assertFalse(k.player.hasEffect(MobEffects.WEAKNESS));
        assertEquals(20.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(1.0, k.value(ModAttributes.HEAL_RATE), 1e-9);
    }

    @Test
    void activeCursesStrikeOnFallsHitsHungerAndLowHealth() {
        Kit k = new Kit();
        k.wear("custody", 0, "atoner_seal");
        k.game.tick(1); // health follows the lowered max health at the next tick's attribute refresh, as in the game
        // Experience is given first so the loss from the next hits can be measured: the check
        // below allows 92 to 97 of the 100 points, a loss of 3 to 8.
        k.player.giveExperiencePoints(100);
        k.player.hurt(k.player.damageSources().fall(), 3); // weak_legs: +10% of 14
        // The 3 points of fall damage plus 1.4 taken from the 14 leave 14 - 4.4.
        assertEquals(14 - 4.4F, k.player.getHealth(), 1e-4);
        k.player.hurt(k.player.damageSources().mobAttack(k.spawn(EntityType.CREEPER, 2)), 4); // within the fall's invulnerability: +0.6
        // The mob hit lands inside the fall's invulnerability, yet it still gives heavy injury at
        // amplifier 1.
        assertEquals(1, k.player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.HEAVY_INJURY.get())).getAmplifier());
        assertTrue(k.player.totalExperience >= 92 && k.player.totalExperience <= 97, "" + k.player.totalExperience);
        k.game.tick(20); // past the invulnerability that would swallow the reflected damage
        float health = k.player.getHealth();
        Monster zombie = k.spawn(EntityType.ZOMBIE, 2);
        zombie.hurt(k.player.damageSources().playerAttack(k.player), 1); // curse_armor: 1.5 x the zombie's armour
        // The expected loss reads the zombie's armour attribute live, so the check holds whatever
        // armour the zombie spawned with.
        assertEquals(health - 1.5 * zombie.getAttributeValue(Attributes.ARMOR), k.player.getHealth(), 1e-4);
        zombie.discard();
        k.game.tick(20); // everdark: below 60%
        assertTrue(k.player.hasEffect(MobEffects.BLINDNESS));
        health = k.player.getHealth();
        // Food 20 down to 19 is a single drop, so exactly 0.7 of health is expected to go.
        k.player.getFoodData().setFoodLevel(19);
        k.game.tick(20); // hungry_ghost: 5% of 14 per drop
        assertEquals(health - 0.7F, k.player.getHealth(), 1e-4);
    }

    @Test
    void wornSealOpensFiveSinSlotsAgainAfterRespawn() {
        Kit k = new Kit();
        k.wear("custody", 0, "atoner_seal");
        // Five slots open with the seal. After a respawn and one tick the count must still be
        // five, and it returns to zero only when the seal leaves custody.
        assertEquals(5, k.slots("sin_item"));
        k.game.server.getPlayerList().respawn(k.player, false);
        k.game.tick(1);
        assertEquals(5, k.slots("sin_item"));
        k.takeOff("custody", 0);
        assertEquals(0, k.slots("sin_item"));
    }

    @Test
    void sinItemTakesCursesUpToItsCapacityAndGivesThemBackWhenTakenOff() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        ItemStack feather = k.wear("sin_item", 0, "blasphemous_feather");
        List<String> held = curses(feather);
        // The feather takes three curses. The seal lists the same three, in the same order, as
        // absorbed and keeps the other seven active, so the tooltip shows 30%, three of ten.
        assertEquals(3, held.size());
        assertEquals(held, AtonerSeal.getAbsorbedCurses(seal));
        assertEquals(7, AtonerSeal.getActiveCurses(seal).size());
        assertTrue(tooltip(seal).contains("救赎进度：30%"));
        assertEquals(3, tooltip(seal).stream().filter(l -> l.startsWith("  [已吸收] ")).count());
        assertEquals(3, tooltip(feather).stream().filter(l -> l.startsWith("  - ")).count());
        k.game.tick(1); // the curses' new holder is seen as a change of the slot and settles
        // The curios command moves the feather into the first inventory slot. Its three curses go
        // back to the seal, so all ten are active again and the feather's list is empty.
        k.run("curios unequip sin_item 0");
        assertTrue(AtonerSeal.getAbsorbedCurses(seal).isEmpty());
        assertEquals(10, AtonerSeal.getActiveCurses(seal).size());
        assertTrue(curses(k.player.getInventory().items.get(0)).isEmpty()); // the feather back in the inventory
    }

    @Test
    void eachSinItemHoldsItsOwnNumberOfCursesUnderTheKeyItReads() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        String[] ids = {"pollution_bracelet", "blasphemous_feather", "demon_tail", "murder_dagger", "sin_death_skull"};
        // Capacities by index: bracelet 1, feather 3, tail 1, dagger 1, skull 2, eight in all.
        int[] caps = {1, 3, 1, 1, 2};
        ItemStack[] worn = new ItemStack[5];
        for (int i = 0; i < 5; i++) worn[i] = k.wear("sin_item", i, ids[i]);
        for (int i = 0; i < 5; i++) {
            // An item that holds one curse stores a single absorbed_curse entry rather than a
            // list. For a cap of 1 the key's presence is counted; otherwise the list size is.
            assertEquals(caps[i], caps[i] == 1 ? (data(worn[i]).contains("absorbed_curse") ? 1 : 0) : curses(worn[i]).size(), ids[i]);
            assertFalse(tooltip(worn[i]).contains("尚未吸收词条"), ids[i]);
        }
        // The ingot replaces the bracelet and the earring replaces the tail. The seal then counts
        // nine absorbed, 2 + 3 + 1 + 1 + 2, still short of ten, so there are no blessings.
        k.wear("sin_item", 0, "cursed_ingot");
        k.wear("sin_item", 2, "sinister_earring");
        assertEquals(2, curses(k.curios().getStacksHandler("sin_item").orElseThrow().getStacks().getStackInSlot(0)).size());
        assertEquals(9, AtonerSeal.getAbsorbedCurses(seal).size());
        assertTrue(AtonerSeal.getBlessings(seal).isEmpty());
    }

    @Test
    void allTenAbsorbedGrantLifeAndDarkConversion() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        // Three feathers absorb nine of the ten curses, which is not yet enough for blessings.
        for (int i = 0; i < 3; i++) k.wear("sin_item", i, "blasphemous_feather");
        assertEquals(9, AtonerSeal.getAbsorbedCurses(seal).size());
        assertTrue(AtonerSeal.getBlessings(seal).isEmpty());
        ItemStack skull = k.wear("sin_item", 3, "sin_death_skull"); // room for two, one left to take
        assertEquals(1, curses(skull).size());
        // The skull's tooltip names that one curse by its display name, stripped of formatting
        // codes in the same way Kit strips the tooltip.
        assertTrue(tooltip(skull).contains("  - " + SealDescriptions.getCurseDisplayName(curses(skull).get(0)).replaceAll("§.", "")));
        assertTrue(tooltip(seal).contains("救赎进度：100%"));
        assertTrue(AtonerSeal.getActiveCurses(seal).isEmpty());
        assertFalse(k.player.hasEffect(MobEffects.WEAKNESS));
        // With no curse active the 30% cut is gone, and max health rises to 35.
        assertEquals(35.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        k.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 0));
        Animal cow = k.spawn(EntityType.COW, 2);
        cow.hurt(k.player.damageSources().playerAttack(k.player), 1);
        // The player's slowness at amplifier 0 turns up on the cow it hit, at the same amplifier.
        assertEquals(0, cow.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    @Test
    void chargedSealAwakensAndStrengthensItsBlessings() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        // Four feathers leave no curse active; the five crystals and one tick then awaken the
        // seal.
        for (int i = 0; i < 4; i++) k.wear("sin_item", i, "blasphemous_feather");
        k.charge(5);
        k.game.tick(1);
        assertTrue(data(seal).getBoolean("atoner_awakened"));
        // Awakening lifts max health from 35 to 45, and the slowness passed on by a hit rises from
        // amplifier 0 to 1.
        assertEquals(45.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        k.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 0));
        Animal cow = k.spawn(EntityType.COW, 2);
        cow.hurt(k.player.damageSources().playerAttack(k.player), 1);
        assertEquals(1, cow.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    @Test
    void finishAllTasksAwakensTheWornSeal() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        // The command sets the worn seal's capacity to 1000, marks it awakened and reports on the
        // action bar.
        k.run("finishalltasks");
        assertEquals("[指令] 赎罪者封印觉醒已完成。", k.actionBar());
        assertEquals(1000, data(seal).getInt("seal_capacity"));
        assertTrue(AtonerSeal.isAwakened(seal));
    }
}
