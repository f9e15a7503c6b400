/*
 * Checks each sin item's own effect. wearWithSeal puts the atoner seal in custody and the item in
 * the first sin_item slot, ticks so the curses move over, and clears effects so attribute values
 * read plainly. Tests then compare attributes, damage and health while the item is worn and after
 * it is taken off. Where a curse may still be active on the seal, active() lets the expected
 * number include that curse's factor, whichever curses the item took.
 */
package com.melnotec.lost_journey.faceless;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.custogy.custody.AtonerSeal.AtonerSeal;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SinItemTest {
    /** The atoner seal (for the sin slots) and the sin item; returns the seal. */
    static ItemStack wearWithSeal(Kit k, String id) {
        ItemStack seal = k.wear("custody", 0, "atoner_seal");
        k.wear("sin_item", 0, id);
        k.game.tick(1); // the curses' new holder is seen as a change of the slot and settles
        k.player.removeAllEffects(); // the curses' weakness, so attack damage reads plainly
        return seal;
    }

    /**
     * True when the named curse is still among the seal's active ones.
     */
    static boolean active(ItemStack seal, String curse) {
        return AtonerSeal.getActiveCurses(seal).contains(curse);
    }

    @Test
    void braceletPiercesArmourAndFeedsOnHarmfulEffects() {
        Kit k = new Kit();
        wearWithSeal(k, "pollution_bracelet");
        // The bracelet gives 16 armour penetration. With slowness and hunger on the player for
        // forty ticks, attack damage rises from 1 to 13.
        assertEquals(16.0, k.value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        k.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600));
        k.player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600));
        k.game.tick(40);
        assertEquals(13.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        k.takeOff("sin_item", 0);
        assertEquals(0.0, k.value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        k.player.removeAllEffects(); // the returned curses' weakness again
        assertEquals(1.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void featherQuickensMovement() {
        Kit k = new Kit();
        wearWithSeal(k, "blasphemous_feather");
        // 8% on the base speed of 0.1.
        assertEquals(0.1 * 1.08, k.value(Attributes.MOVEMENT_SPEED), 1e-9);
        k.takeOff("sin_item", 0);
        assertEquals(0.1, k.value(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void tailStealsMoreLifeBelowHalfHealth() {
        Kit k = new Kit();
        wearWithSeal(k, "demon_tail");
        assertEquals(0.1, k.value(ModAttributes.LIFESTEAL), 1e-9);
        // At exactly half health lifesteal stays 0.1, so the bonus needs health strictly below
        // half.
        k.player.setHealth(k.player.getMaxHealth() / 2);
        k.game.tick(20);
        assertEquals(0.1, k.value(ModAttributes.LIFESTEAL), 1e-9);
        // Half a point under half raises lifesteal to 0.3.
        k.player.setHealth(k.player.getMaxHealth() / 2 - 0.5F);
        k.game.tick(20);
        assertEquals(0.3, k.value(ModAttributes.LIFESTEAL), 1e-9);
    }

    @Test
    void daggerFinishesTargetsAHitWouldLeaveBelowTwelvePercent() {
        Kit k = new Kit();
        wearWithSeal(k, "murder_dagger");
        Monster zombie = k.spawn(EntityType.ZOMBIE, 2);
        Animal other = k.spawn(EntityType.COW, -2);
        zombie.setHealth(zombie.getMaxHealth() * 0.12F + 2);
        zombie.hurt(k.player.damageSources().playerAttack(k.player), 2.5F); // after its armour 2, would leave the line - 0.425
        assertTrue(zombie.isDeadOrDying());
        // The cow has no armour, so a hit of 1.5 leaves line + 0.5; that is above the line, so it
        // is not finished off.
        float line = other.getMaxHealth() * 0.12F;
        other.setHealth(line + 2);
        other.hurt(k.player.damageSources().playerAttack(k.player), 1.5F); // leaves line + 0.5
        assertEquals(line + 0.5F, other.getHealth(), 1e-4);
        // Cleared so that the second hit is not swallowed by the invulnerability left by the
        // first.
        other.invulnerableTime = 0;
        other.hurt(k.player.damageSources().playerAttack(k.player), line + 1); // kills outright: unchanged
        assertTrue(other.isDeadOrDying());
    }

    @Test
    void daggerFinishesThroughTheTargetsAbsorption() {
        Kit k = new Kit();
        wearWithSeal(k, "murder_dagger");
        Animal cow = k.spawn(EntityType.COW, 2);
        // The absorption set next is held to the max absorption attribute, so this is raised
        // first.
        cow.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(1);
        cow.setAbsorptionAmount(1);
        cow.setHealth(cow.getMaxHealth() * 0.12F + 2);
        cow.hurt(k.player.damageSources().playerAttack(k.player), 3.5F); // 1 absorbed, would leave the line - 0.5
        assertTrue(cow.isDeadOrDying());
    }

    @Test
    void skullArmoursAndBurstsAfterThirtyHits() {
        Kit k = new Kit();
        ItemStack seal = wearWithSeal(k, "sin_death_skull");
        // The skull stack read back from its slot, whose custom data carries the charge.
        ItemStack skull = k.curios().getStacksHandler("sin_item").orElseThrow().getStacks().getStackInSlot(0);
        k.wear("sin_item", 1, "sinister_earring");
        // The skull gives 5 armour.
        assertEquals(5.0, k.value(Attributes.ARMOR), 1e-9);
        Monster attacker = k.spawn(EntityType.CREEPER, 3);
        Animal cow = k.spawn(EntityType.COW, -3), far = k.spawn(EntityType.COW, 7);
        // Twenty-nine mob hits charge the skull to 29 of 30.
        for (int i = 0; i < 29; i++) k.player.hurt(k.player.damageSources().mobAttack(attacker), 0.1F);
        k.player.hurt(k.player.damageSources().generic(), 0.1F); // no attacker, no charge
        assertTrue(Kit.tooltip(skull).contains("29/30"));
        float health = cow.getHealth(), farHealth = far.getHealth();
        // The burst is half the spirit power. The earring gives 10 plus a quarter, 12.5, times
        // 0.75 if spirit_shield is still active, and that is then halved.
        double burst = k.value(ModAttributes.SPIRIT_POWER) * 0.5;
        assertEquals(12.5 * (active(seal, "spirit_shield") ? 0.75 : 1), burst * 2, 1e-9);
        // The thirtieth charging hit bursts: the cow 3 blocks away loses the burst, the cow 7 away
        // loses nothing, and the charge resets to 0.
        k.player.hurt(k.player.damageSources().mobAttack(attacker), 0.1F);
        assertEquals(health - burst, cow.getHealth(), 1e-4);
        assertEquals(farHealth, far.getHealth());
        assertEquals(0, Kit.data(skull).getInt("skull_charge"));
    }

    @Test
    void ingotTradesArmourForOffence() {
        Kit k = new Kit();
        ItemStack seal = wearWithSeal(k, "cursed_ingot");
        // Ingot figures: attack speed 4 × 1.2 = 4.8, attack 7 and penetration 5. Max health 35 and
        // spirit power 10 are scaled by the curses still active.
        assertEquals(4.8, k.value(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(7.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(5.0, k.value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        assertEquals(35 * (active(seal, "aging") ? 0.7 : 1), k.value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(10 * (active(seal, "spirit_shield") ? 0.75 : 1), k.value(ModAttributes.SPIRIT_POWER), 1e-9);
        k.wear("sin_item", 1, "sin_death_skull");
        // With the skull's 5, armour reads 2, so the ingot takes 3; with the ingot off, the
        // skull's 5 shows again.
        assertEquals(2.0, k.value(Attributes.ARMOR), 1e-9);
        k.takeOff("sin_item", 0);
        assertEquals(4.0, k.value(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(5.0, k.value(Attributes.ARMOR), 1e-9);
    }

    @Test
    void earringAddsTenThenAQuarterToSpiritPower() {
        Kit k = new Kit();
        ItemStack seal = wearWithSeal(k, "sinister_earring");
        // 10 plus a quarter is 12.5, cut by a further quarter if spirit_shield is still active.
        assertEquals(12.5 * (active(seal, "spirit_shield") ? 0.75 : 1), k.value(ModAttributes.SPIRIT_POWER), 1e-9);
        k.takeOff("sin_item", 0);
        assertEquals(0.0, k.value(ModAttributes.SPIRIT_POWER), 1e-9);
    }
}
