/*
 * Tests for crops worn in the Curios crop slots next to a cultivator seal in custody slot 0, whose
 * cultivation_value scales several crop bonuses. Each test puts on a seal with sealOf, puts crops
 * on or off with wear, and then reads attribute values, effects or health after hits, ticks or
 * effect changes. Crop stacks come from item (crop id and quality) and seals from seal, both in
 * CultivatorSealTest. Many bonuses hold only while the hidden fragrance effect lasts, so the tests
 * also check that its natural end, a clear, or taking the crop off removes them.
 */
package com.melnotec.lost_journey.cultivator;

import static com.melnotec.lost_journey.cultivator.CultivatorSealTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CropCurioTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own game, and
     * stop ends that game afterwards.
     */
    private final TestGame game = new TestGame();

    @AfterEach
    void stop() {
        // Ends this test's server so that it does not outlive the test that owns it.
        game.server.stop();
    }

    /**
     * The same holder wrapping as CoreEffectsTest.h, fixed to fragrance.
     */
    static Holder<MobEffect> fragrance() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
    }

    /** Wears a cultivator seal of the given value (its crop slots) and ticks once for onEquip. */
    private void sealOf(int value) {
        // Calling this again replaces the seal in slot 0, which is how potatoFollowsTheSealWornNow
        // changes the cultivation value under a crop that is already worn.
        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", value));
        game.tick(1);
    }

    /** Puts the crop in a crop slot (as the curios screen does, or empty to take it off) and ticks once. */
    private void wear(int slot, ItemStack crop) {
        // Both branches assert that the slot accepted the stack. Only a real crop adds its
        // toString as the failure message, since an empty stack has nothing useful to name.
        if (crop.isEmpty()) assertTrue(curios(game).setEquippedCurio("crop", slot, crop));
        else assertTrue(curios(game).setEquippedCurio("crop", slot, crop), crop.toString());
        game.tick(1);
    }

    private double value(Holder<Attribute> attribute) {
        // The value includes every modifier, so crop, effect and base contributions all show up in
        // it.
        return game.player.getAttributeValue(attribute);
    }

    private LivingEntity zombie() {
        LivingEntity zombie = EntityType.ZOMBIE.create(game.player.level());
        // Placing the zombie 100 blocks away keeps its own attacks from changing the player's
        // health during a test.
        zombie.moveTo(game.player.getX() + 100, game.player.getY(), game.player.getZ()); // out of its reach
        game.player.level().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void wornCropsSetTheirAttributesByQualityAndLoseThemWhenTakenOff() {
        sealOf(1);
        // none is the value with no bonus, and byQuality holds the values for qualities 1 to 3.
        record Case(String crop, Holder<Attribute> attribute, double none, double... byQuality) {}
        Case[] cases = {
                new Case("minecraft:melon_slice", Attributes.BURNING_TIME, 1.0, 0.9, 0.8, 0.7),
                new Case("minecraft:wheat", Attributes.MAX_HEALTH, 20.0, 21.0, 22.0, 23.0),
                new Case("kaleidoscope_cookery:tomato", Attributes.MAX_HEALTH, 20.0, 22.0, 26.0, 35.0),
                new Case("minecraft:kelp", NeoForgeMod.SWIM_SPEED, 1.0, 1.1, 1.2, 1.5),
                new Case("minecraft:beetroot", Attributes.ARMOR, 0.0, 3.0, 5.0, 8.0),
                new Case("minecraft:sweet_berries", ModAttributes.HEAL_RATE, 1.0, 1.1, 1.2, 1.4),
                new Case("kaleidoscope_cookery:green_chili", ModAttributes.ARMOR_PENETRATION, 0.0, 3.0, 7.0, 14.0),
                new Case("minecraft:potato", Attributes.MAX_HEALTH, 20.0, 20.6, 21.2, 22.4),
        };
        for (Case c : cases) {
            for (int q = 0; q <= 3; q++) {
                // Each wear replaces the crop in slot 0. Exact equality therefore also shows that
                // the previous quality's modifier is removed and does not add up.
                wear(0, item(c.crop, q));
                // Quality 0 gives no bonus. For example, a quality 3 tomato takes max health from
                // 20 to 35, and with seal value 1 the potato adds 0.6, 1.2 or 2.4.
                assertEquals(q == 0 ? c.none : c.byQuality[q - 1], value(c.attribute), 1e-6, c.crop + " quality " + q);
            }
            wear(0, ItemStack.EMPTY);
            // Taking the crop off must return the attribute exactly to its unmodified value.
            assertEquals(c.none, value(c.attribute), 1e-6, c.crop + " taken off");
        }
    }

    @Test
    void potatoFollowsTheSealWornNow() {
        sealOf(5);
        wear(0, item("minecraft:potato", 1));
        // At quality 1 the potato adds 0.6 per cultivation value: with seal value 5 that is 3,
        // giving 23.
        assertEquals(23.0, value(Attributes.MAX_HEALTH), 1e-6);
        sealOf(10);
        // Swapping in a seal of value 10 alone raises the bonus to 6 (26 max health), without
        // re-wearing the potato.
        assertEquals(26.0, value(Attributes.MAX_HEALTH), 1e-6);
    }

    @Test
    void fragranceCropsHoldTheirBonusOnlyWhileFragranceLasts() {
        sealOf(5);
        record Case(String crop, Holder<Attribute> attribute, double none, double... byQuality) {}
        Case[] cases = {
                new Case("kaleidoscope_orchard:lemon", ModAttributes.ARMOR_PENETRATION, 0.0, 2.0, 6.0, 12.0),
                new Case("kaleidoscope_orchard:kiwi", Attributes.MAX_HEALTH, 20.0, 21.0, 25.0, 30.0),
                new Case("lost_journey:night_soul_lan_fruit", ModAttributes.UNDEAD_DAMAGE_BONUS, 0.0, 0.10, 0.20, 0.35),
                new Case("kaleidoscope_orchard:strawberry", Attributes.ATTACK_DAMAGE, 1.0, 5.0, 11.0, 19.0),
        };
        for (Case c : cases) {
            for (int q = 1; q <= 3; q++) {
                wear(0, item(c.crop, q));
                // With the crop worn but no fragrance active, the bonus is absent.
                assertEquals(c.none, value(c.attribute), 1e-6, c.crop + " without fragrance");
                // Arguments: 3 ticks, amplifier 0, not ambient, no particles, icon shown. The
                // bonus applies as soon as the effect is added.
                game.player.addEffect(new MobEffectInstance(fragrance(), 3, 0, false, false, true));
                assertEquals(c.byQuality[q - 1], value(c.attribute), 1e-6, c.crop + " quality " + q);
                // At quality 3 the kiwi also doubles the damage taken multiplier while fragrance
                // lasts.
                if (c.crop.endsWith("kiwi")) assertEquals(2.0, value(ModAttributes.DAMAGE_TAKEN_MULTIPLIER), 1e-6);
                // 4 ticks outlast the 3-tick effect, so this checks removal on a natural expiry.
                game.tick(4); // natural end of the fragrance
                assertFalse(game.player.hasEffect(fragrance()));
                assertEquals(c.none, value(c.attribute), 1e-6, c.crop + " after fragrance");
            }
            // taking the crop off while fragrance lasts also ends the bonus
            game.player.addEffect(new MobEffectInstance(fragrance(), 100, 0, false, false, true));
            wear(0, ItemStack.EMPTY);
            assertEquals(c.none, value(c.attribute), 1e-6, c.crop + " taken off");
            game.player.removeEffect(fragrance());
        }
        // After each crop is taken off, the kiwi's doubled multiplier is back at 1.0.
        assertEquals(1.0, value(ModAttributes.DAMAGE_TAKEN_MULTIPLIER), 1e-6);
    }

    @Test
    void fragranceCropsLoseTheirBonusWhenFragranceIsCleared() {
        sealOf(10);
        wear(0, item("kaleidoscope_orchard:lemon", 3));
        wear(1, item("lost_journey:night_soul_lan_fruit", 3));
        wear(2, item("kaleidoscope_orchard:strawberry", 3));
        game.player.addEffect(new MobEffectInstance(fragrance(), 100, 0, false, false, true));
        // The command removes fragrance without it expiring. All three bonuses must still go, back
        // to base values of 0, 0 and 1.0 attack damage.
        game.run("effect clear"); // as milk does
        assertEquals(0.0, value(ModAttributes.ARMOR_PENETRATION), 1e-6);
        assertEquals(0.0, value(ModAttributes.UNDEAD_DAMAGE_BONUS), 1e-6);
        assertEquals(1.0, value(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void orangeGivesAbsorptionWithFragranceAndTakesItAtItsEnd() {
        sealOf(1);
        float[] byQuality = {5, 10, 20};
        for (int q = 1; q <= 3; q++) {
            wear(0, item("kaleidoscope_orchard:orange", q));
            // A crop alone gives no absorption; the absorption comes only when fragrance is added.
            assertEquals(0, game.player.getAbsorptionAmount());
            game.player.addEffect(new MobEffectInstance(fragrance(), 2, 0, false, false, true));
            // Absorption is 5, 10 and 20 for qualities 1, 2 and 3.
            assertEquals(byQuality[q - 1], game.player.getAbsorptionAmount());
            game.tick(3);
            // The 2-tick fragrance has ended after 3 ticks, and the absorption it gave is taken
            // back down to 0.
            assertEquals(0, game.player.getAbsorptionAmount());
        }
    }

    @Test
    void orangeLeavesAbsorptionItDidNotGive() {
        sealOf(1);
        // This absorption comes from outside the orange, so neither check below may remove it.
        game.player.setAbsorptionAmount(4); // a golden apple's
        game.player.addEffect(new MobEffectInstance(fragrance(), 2, 0, false, false, true));
        game.tick(3); // fragrance ends with no orange worn
        assertEquals(4, game.player.getAbsorptionAmount());
        // Worn without fragrance, the orange has given nothing, so a relog must not take the 4
        // away either.
        wear(0, item("kaleidoscope_orchard:orange", 2)); // put on without fragrance
        game.run("relog");
        assertEquals(4, game.player.getAbsorptionAmount());
    }

    @Test
    void appleGivesFragranceOnAHitOnceAndItsNaturalEndRestoresHealth() {
        sealOf(1);
        // Fragrance duration in ticks per quality. Quality 0 gives none, and higher qualities give
        // shorter fragrance.
        int[] ticks = {0, 2400, 2000, 1800};
        for (int q = 0; q <= 3; q++) {
            wear(0, item("minecraft:apple", q));
            // Removing the previous round's fragrance lets each hit trigger anew.
            game.player.removeEffect(fragrance());
            game.tick(20); // past the invulnerable time of the last hit
            game.player.hurt(game.player.damageSources().generic(), 1);
            MobEffectInstance got = game.player.getEffect(fragrance());
            // A missing effect is read as 0, which is the expected value for quality 0.
            assertEquals(ticks[q], got == null ? 0 : got.getDuration(), "quality " + q);
        }
        // The last round was quality 3, and its fragrance shows no particles.
        assertFalse(game.player.getEffect(fragrance()).isVisible());
        // no refresh while it lasts
        game.tick(20);
        game.player.hurt(game.player.damageSources().generic(), 1);
        // A hit while fragrance lasts does not refresh it: 1800 minus the 20 ticks waited is 1780.
        assertEquals(1780, game.player.getEffect(fragrance()).getDuration());

        game.player.setHealth(3);
        // Exactly the remaining 1780 ticks let the effect expire naturally, which heals health
        // from 3 to full.
        game.tick(1780);
        assertFalse(game.player.hasEffect(fragrance()));
        assertEquals(game.player.getMaxHealth(), game.player.getHealth());
    }

    @Test
    void blueberryShortensFragranceOnSpeedOrJumpAndHealsWhenItRunsOut() {
        sealOf(5);
        wear(0, item("kaleidoscope_orchard:blueberry", 2));
        wear(1, item("kaleidoscope_orchard:kiwi", 3));
        game.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        // A speed effect without fragrance active does not start the blueberry's cooldown.
        assertFalse(game.player.getCooldowns().isOnCooldown(curios(game).getStacksHandler("crop").orElseThrow().getStacks().getStackInSlot(0).getItem()));

        game.player.addEffect(new MobEffectInstance(fragrance(), 1000, 0, false, false, true));
        game.player.addEffect(new MobEffectInstance(MobEffects.JUMP, 100));
        // At quality 2 a jump effect cuts fragrance from 1000 to 680, 320 ticks less.
        assertEquals(680, game.player.getEffect(fragrance()).getDuration());
        // on cooldown for 200 ticks: a second speed effect changes nothing
        game.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        // During the 200-tick cooldown, a new speed effect leaves the 680 ticks untouched.
        assertEquals(680, game.player.getEffect(fragrance()).getDuration());

        // After 400 ticks fragrance has 280 left and the cooldown is over. The kiwi still holds
        // max health at 30 with seal value 5.
        game.tick(400);
        game.player.setHealth(4);
        assertEquals(30.0, value(Attributes.MAX_HEALTH), 1e-6);
        game.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        // A 320-tick cut is more than the 280 left, so the cut ends the fragrance.
        assertFalse(game.player.hasEffect(fragrance()));
        // the fragrance crops' bonuses end with it, as at its natural end
        assertEquals(20.0, value(Attributes.MAX_HEALTH), 1e-6);
        assertEquals(1.0, value(ModAttributes.DAMAGE_TAKEN_MULTIPLIER), 1e-6);
        // The heal fills health to the new maximum of 20, which is lower now that the kiwi's bonus
        // is gone.
        assertEquals(20.0, game.player.getHealth());
    }

    @Test
    void glowBerriesMarkWhatTheWearerHitsAndKillingAGlowingTargetHealsPastFifteen() {
        sealOf(16);
        // Glowing lasts 10, 15, 20 or 25 seconds for qualities 0 to 3, so quality 0 already works.
        int[] seconds = {10, 15, 20, 25};
        for (int q = 0; q <= 3; q++) {
            wear(0, item("minecraft:glow_berries", q));
            LivingEntity target = zombie();
            target.hurt(game.player.damageSources().playerAttack(game.player), 1);
            // The duration is checked in ticks, at 20 per second.
            assertEquals(seconds[q] * 20, target.getEffect(MobEffects.GLOWING).getDuration(), "quality " + q);
        }
        game.player.setHealth(1);
        LivingEntity target = zombie();
        target.hurt(game.player.damageSources().playerAttack(game.player), 1000);
        // With cultivation value 16, killing the target in one hit raises health from 1 to 19.
        assertEquals(19, game.player.getHealth());

        // at exactly 15 the kill heals nothing
        curios(game).getStacksHandler("custody").orElseThrow().getStacks().setStackInSlot(0, seal("cultivation_value", 15));
        game.tick(1);
        game.player.setHealth(1);
        zombie().hurt(game.player.damageSources().playerAttack(game.player), 1000);
        // At value 15 nothing heals, so the heal needs a value strictly above 15.
        assertEquals(1, game.player.getHealth());
    }

    @Test
    void crimsonFruitCutsTheFireResistanceOfWhatTheWearerHits() {
        sealOf(1);
        // Fire resistance ticks removed per hit, for qualities 1 to 3.
        int[] cut = {60, 120, 240};
        for (int q = 1; q <= 3; q++) {
            wear(0, item("kaleidoscope_nether:crimson_fruit", q));
            LivingEntity target = zombie();
            target.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1000, 1));
            target.hurt(game.player.damageSources().playerAttack(game.player), 1);
            MobEffectInstance left = target.getEffect(MobEffects.FIRE_RESISTANCE);
            assertEquals(1000 - cut[q - 1], left.getDuration());
            // Only the duration is cut (1000 - 60, - 120 or - 240); the amplifier stays at 1.
            assertEquals(1, left.getAmplifier());
        }
        LivingEntity target = zombie();
        target.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 240));
        target.hurt(game.player.damageSources().playerAttack(game.player), 1);
        // With quality 3 still worn, a 240-tick cut on a 240-tick effect brings it to zero and
        // removes it.
        assertFalse(target.hasEffect(MobEffects.FIRE_RESISTANCE));
    }

    @Test
    void tomatoSlowsTheAttackerByTheDamageTakenMultiplier() {
        sealOf(1);
        wear(0, item("kaleidoscope_cookery:tomato", 1));
        LivingEntity attacker = zombie();
        game.player.hurt(game.player.damageSources().mobAttack(attacker), 1);
        MobEffectInstance slow = attacker.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        assertEquals(120, slow.getDuration());
        assertEquals(0, slow.getAmplifier());

        // A multiplier of 3.0 raises the slowness to amplifier 1. The 20 ticks let the player's
        // hurt immunity pass.
        game.player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER).setBaseValue(3.0);
        game.tick(20);
        LivingEntity second = zombie();
        game.player.hurt(game.player.damageSources().mobAttack(second), 1);
        assertEquals(1, second.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // damage with no attacker slows nobody and does not fail
        game.tick(20);
        // Generic damage has no attacker. The hit still lands (hurt returns true) and slows
        // nobody.
        assertTrue(game.player.hurt(game.player.damageSources().generic(), 1));
    }

    @Test
    void lettuceSpeedsTheWearerUpAfterAHitForAboutThreeSeconds() {
        sealOf(1);
        wear(0, item("kaleidoscope_cookery:lettuce", 2));
        double base = value(Attributes.MOVEMENT_SPEED);
        game.player.hurt(game.player.damageSources().mobAttack(zombie()), 1);
        // At quality 2 the hit multiplies movement speed by 1.04.
        assertEquals(base * 1.04, value(Attributes.MOVEMENT_SPEED), 1e-9);
        game.tick(59);
        // The boost still holds at 59 ticks and is gone by 79.
        assertEquals(base * 1.04, value(Attributes.MOVEMENT_SPEED), 1e-9);
        game.tick(20);
        assertEquals(base, value(Attributes.MOVEMENT_SPEED), 1e-9);
        // Only 79 ticks have passed since the boost started, inside the 100-tick cooldown, so this
        // hit adds nothing.
        game.player.hurt(game.player.damageSources().mobAttack(zombie()), 1); // within the 5 s cooldown: nothing
        assertEquals(base, value(Attributes.MOVEMENT_SPEED), 1e-9);
        // At 104 ticks the cooldown is over and the next hit boosts again.
        game.tick(25);
        game.player.hurt(game.player.damageSources().mobAttack(zombie()), 1);
        assertEquals(base * 1.04, value(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void superFrozenWatermelonLowersOnlyFreezeDamage() {
        sealOf(1);
        // Of 10 freeze damage, the player takes 8, 7 or 6 for qualities 1 to 3.
        float[] taken = {8, 7, 6};
        for (int q = 1; q <= 3; q++) {
            wear(0, item("lost_journey:super_frozen_watermelon", q));
            game.player.setHealth(20);
            // Health is reset and 20 ticks pass before each hit, so hurt immunity from the last
            // hit does not block it.
            game.tick(20);
            game.player.hurt(game.player.damageSources().freeze(), 10);
            assertEquals(20 - taken[q - 1], game.player.getHealth(), 1e-4, "quality " + q);
        }
        game.player.setHealth(20);
        game.tick(20);
        // Generic damage is not reduced: the full 10 is taken.
        game.player.hurt(game.player.damageSources().generic(), 10);
        assertEquals(10, game.player.getHealth(), 1e-4);
    }

    @Test
    void carrotGivesLastingNightVisionAndSpeedUntilTakenOff() {
        sealOf(1);
        double base = value(Attributes.MOVEMENT_SPEED);
        wear(0, item("minecraft:carrot", 3));
        // At quality 3 night vision has infinite duration and speed is multiplied by 1.13.
        assertTrue(game.player.getEffect(MobEffects.NIGHT_VISION).isInfiniteDuration());
        assertEquals(base * 1.13, value(Attributes.MOVEMENT_SPEED), 1e-9);
        game.tick(100);
        assertTrue(game.player.hasEffect(MobEffects.NIGHT_VISION));
        wear(0, ItemStack.EMPTY);
        // Taking the carrot off removes both the night vision and the speed.
        assertFalse(game.player.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals(base, value(Attributes.MOVEMENT_SPEED), 1e-9);
        // night vision from a potion is not the carrot's to take
        game.player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1000));
        game.run("relog");
        assertTrue(game.player.hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void seedValueAndDamageTakenFeedTheirCrops() {
        // sweet berries: +0.10 heal rate above 12 cultivation value, visible in what a heal gives
        sealOf(13);
        wear(0, item("minecraft:sweet_berries", 1));
        // Cultivation value 13 is above 12, adding 0.10 to the quality 1 rate: 1.1 + 0.1 = 1.2.
        assertEquals(1.2, value(ModAttributes.HEAL_RATE), 1e-9);
        game.player.setHealth(10);
        game.player.heal(2);
        // Healing 2 at rate 1.2 gives 2.4, taking health from 10 to 12.4.
        assertEquals(12.4, game.player.getHealth(), 1e-4);
        // beetroot: armor follows the damage taken multiplier within a second
        wear(1, item("minecraft:beetroot", 2));
        assertEquals(5.0, value(Attributes.ARMOR), 1e-9);
        game.player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER).setBaseValue(2.0);
        game.tick(20);
        // Quality 2 gives 5 armor at a multiplier of 1.0. Raising the multiplier to 2.0 gives 10
        // within 20 ticks.
        assertEquals(10.0, value(Attributes.ARMOR), 1e-9);
    }

    @Test
    void redChiliRaisesPenetrationAndBesideAGreenChiliArmorByItsShare() {
        sealOf(5);
        wear(0, item("kaleidoscope_cookery:red_chili", 2));
        assertEquals(0.0, value(ModAttributes.ARMOR_PENETRATION), 1e-9); // a share of nothing
        wear(1, item("kaleidoscope_cookery:green_chili", 3));
        // The red chili at quality 2 adds 5% of the green chili's 14 penetration, for 14.7.
        assertEquals(14 * 1.05, value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        assertEquals(14 * 1.05, value(Attributes.ARMOR), 1e-9); // the green chili's armor, grown by 5%
        wear(0, item("kaleidoscope_cookery:red_chili", 3));
        // At quality 3 the red chili's share is 10%: 14 × 1.10 = 15.4.
        assertEquals(14 * 1.10, value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        wear(0, ItemStack.EMPTY);
        assertEquals(14.0, value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        // Without the red chili the green chili's 14 penetration remains, and armor drops back to
        // 0.
        assertEquals(0.0, value(Attributes.ARMOR), 1e-9);
    }

    @Test
    void pumpkinGivesAttackAboveHalfHealthAndLifestealAtOrBelowIt() {
        sealOf(1);
        // At full health, qualities 1 to 3 add 7, 9 or 12 to the base attack damage of 1.
        double[] attack = {7, 9, 12};
        for (int q = 1; q <= 3; q++) {
            wear(0, item("minecraft:pumpkin", q));
            assertEquals(1 + attack[q - 1], value(Attributes.ATTACK_DAMAGE), 1e-9);
            assertEquals(0.0, value(ModAttributes.LIFESTEAL), 1e-9);
        }
        // Natural regeneration is turned off so that health stays at exactly half (10 of 20)
        // through the tick.
        game.server.getGameRules().getRule(net.minecraft.world.level.GameRules.RULE_NATURAL_REGENERATION).set(false, game.server);
        game.player.setHealth(10);
        // The tick lets the bonus switch at half health: the attack bonus drops to 0 and lifesteal
        // becomes 0.15.
        game.tick(20);
        assertEquals(1.0, value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(0.15, value(ModAttributes.LIFESTEAL), 1e-9);
        zombie().hurt(game.player.damageSources().playerAttack(game.player), 10);
        // The zombie's 2 armor turns 10 into 10 × (1 - 0.4 / 25) = 9.84. Lifesteal of 0.15 × 9.84
        // = 1.476 takes health from 10 to 11.476.
        assertEquals(11.476, game.player.getHealth(), 1e-4); // of the 9.84 dealt through the zombie's 2 armor

        // doubled past 15 cultivation value
        curios(game).getStacksHandler("custody").orElseThrow().getStacks().setStackInSlot(0, seal("cultivation_value", 16));
        game.player.setHealth(5);
        game.tick(20);
        assertEquals(0.30, value(ModAttributes.LIFESTEAL), 1e-9);
        wear(0, ItemStack.EMPTY);
        assertEquals(0.0, value(ModAttributes.LIFESTEAL), 1e-9);
    }
}
