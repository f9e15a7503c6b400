/*
 * Tests for the mod's effects, each run on a fresh TestGame. They cover the attribute modifiers
 * that some effects add per level, how a re-applied effect merges with the one already active,
 * what knight protection and burning shield do when the bearer is hit, and what fragrance and
 * death breath do only at a natural end. Effects go through h, which turns a deferred effect
 * supplier into the registry holder that MobEffectInstance, getEffect, hasEffect and removeEffect
 * take. Hits go through hit and mobs through bare, both taken from CoreAttributesTest.
 */
package com.melnotec.lost_journey.core;

import static com.melnotec.lost_journey.core.CoreAttributesTest.bare;
import static com.melnotec.lost_journey.core.CoreAttributesTest.hit;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.library.effect.handler.BreathSummonData;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The ten effects: their modifiers, stacking, triggers and what happens when they run out. */
class CoreEffectsTest {
    /**
     * Wraps the registered effect as a Holder, since the instance and lookup calls take holders
     * rather than MobEffect objects.
     */
    static Holder<MobEffect> h(Supplier<? extends MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get());
    }

    // J24: the four effects with modifiers scale by level, and lose them when removed
    @Test
    void effectModifiersScaleWithLevel() {
        TestGame g = new TestGame();
        // Armor starts at 10 so that armor reduction has something to lower; a player with no
        // armor would show no change.
        g.player.getAttribute(Attributes.ARMOR).setBaseValue(10);
        g.player.addEffect(new MobEffectInstance(h(ModEffects.AGING), 200, 0));
        g.player.addEffect(new MobEffectInstance(h(ModEffects.ARMOR_REDUCTION), 200, 1));
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FURY), 200, 2));
        // Amplifier 0 is level 1 and takes max health from 20 to 18. Armor reduction at amplifier
        // 1 (level 2) takes armor 10 to 9. Fury at amplifier 2 (level 3) multiplies the base
        // attack speed of 4.0 by 1.3, which is 10% per level.
        assertEquals(18.0f, g.player.getMaxHealth(), 1e-4);
        assertEquals(9.0, g.player.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(4.0 * 1.3, g.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        g.player.removeEffect(h(ModEffects.AGING));
        // Compared without tolerance: after removal the modifier must be gone entirely, not just
        // close to zero.
        assertEquals(20.0f, g.player.getMaxHealth());
        // The other six effects add no modifiers, so here they are only checked for registration
        // under the lost_journey namespace.
        for (String id : List.of("knight_protection", "doomsday", "burning_shield", "mental_discomfort", "fragrance", "death_breath"))
            assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.fromNamespaceAndPath("lost_journey", id)), id);
    }

    // J25: aging is held at level 8 (amplifier 7), also over an older aging
    @Test
    void agingIsCappedAtAmplifierSeven() {
        TestGame g = new TestGame();
        g.player.addEffect(new MobEffectInstance(h(ModEffects.AGING), 200, 9));
        // Amplifier 9 is cut down to 7. At 2 max health per level, level 8 leaves 20 - 16 = 4, so
        // the player stays alive.
        assertEquals(7, g.player.getEffect(h(ModEffects.AGING)).getAmplifier());
        assertEquals(4.0f, g.player.getMaxHealth(), 1e-4);
        assertTrue(g.player.isAlive());
        LivingEntity zombie = bare(g, EntityType.ZOMBIE, 0);
        zombie.addEffect(new MobEffectInstance(h(ModEffects.AGING), 200, 2));
        // The stronger aging added over an active amplifier 2 is still capped at 7, but it takes
        // its own 300-tick duration.
        zombie.addEffect(new MobEffectInstance(h(ModEffects.AGING), 300, 12));
        assertEquals(7, zombie.getEffect(h(ModEffects.AGING)).getAmplifier());
        assertEquals(300, zombie.getEffect(h(ModEffects.AGING)).getDuration());
        assertEquals(4.0f, zombie.getMaxHealth(), 1e-4);
    }

    // J25: a repeated fury goes one level up with the new duration (and its attack speed), up to level 25
    @Test
    void furyStacksOneLevelPerRepeat() {
        TestGame g = new TestGame();
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FURY), 100, 0));
        g.tick(10);
        // After 10 ticks the first fury has 90 ticks left. The repeat raises the amplifier to 1
        // and resets the duration to the new 100, so attack speed is 4.0 × 1.2.
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FURY), 100, 0));
        MobEffectInstance fury = g.player.getEffect(h(ModEffects.FURY));
        assertEquals(1, fury.getAmplifier());
        assertEquals(100, fury.getDuration());
        assertEquals(4.0 * 1.2, g.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        g.player.removeEffect(h(ModEffects.FURY));
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FURY), 100, 24));
        // At amplifier 24 (level 25) a further repeat keeps the level, and attack speed stays 4.0
        // × (1 + 25 × 0.1) = 14.
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FURY), 50, 0));
        assertEquals(24, g.player.getEffect(h(ModEffects.FURY)).getAmplifier());
        assertEquals(4.0 * 3.5, g.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
    }

    // J26: knight protection takes the hit and costs 100 ticks; it ends when less is left
    @Test
    void knightProtectionAbsorbsHits() {
        TestGame g = new TestGame();
        LivingEntity zombie = bare(g, EntityType.ZOMBIE, 0);
        g.player.addEffect(new MobEffectInstance(h(ModEffects.KNIGHT_PROTECTION), 250, 0));
        // Each absorbed hit costs 100 ticks: 250 becomes 150, then 50. The third hit is still
        // absorbed but leaves under 100, so the effect ends. Only the fourth hit does its full 6.
        assertEquals(0.0f, hit(g.player, g.player.damageSources().mobAttack(zombie), 6));
        assertEquals(150, g.player.getEffect(h(ModEffects.KNIGHT_PROTECTION)).getDuration());
        assertEquals(0.0f, hit(g.player, g.player.damageSources().mobAttack(zombie), 6));
        assertEquals(0.0f, hit(g.player, g.player.damageSources().mobAttack(zombie), 6));
        assertFalse(g.player.hasEffect(h(ModEffects.KNIGHT_PROTECTION)));
        assertEquals(6.0f, hit(g.player, g.player.damageSources().mobAttack(zombie), 6));
    }

    // J26: the burning shield burns a burning attacker (5/10/15/20/30 by level) and heals 5% when it kills
    @Test
    void burningShieldStrikesBurningAttackers() {
        TestGame g = new TestGame();
        g.player.setHealth(10);
        g.player.addEffect(new MobEffectInstance(h(ModEffects.BURNING_SHIELD), 600, 1));
        LivingEntity zombie = bare(g, EntityType.ZOMBIE, 0);
        // A zombie that is not burning is not struck back, and the player takes the 4, going from
        // 10 to 6.
        hit(g.player, g.player.damageSources().mobAttack(zombie), 4);
        assertEquals(20.0f, zombie.getHealth());
        assertEquals(6.0f, g.player.getHealth());
        zombie.setRemainingFireTicks(100);
        hit(g.player, g.player.damageSources().mobAttack(zombie), 4);
        // At amplifier 1 (level 2) a burning attacker takes 10, from 20 to 10, while the player
        // still takes the hit.
        assertEquals(10.0f, zombie.getHealth());
        assertEquals(2.0f, g.player.getHealth());
        g.player.removeEffect(h(ModEffects.BURNING_SHIELD));
        g.player.addEffect(new MobEffectInstance(h(ModEffects.BURNING_SHIELD), 600, 4));
        // Level 5 strikes for 30, more than the zombie's remaining 10, so even a 1-damage hit
        // kills it.
        hit(g.player, g.player.damageSources().mobAttack(zombie), 1);
        assertFalse(zombie.isAlive());
    }

    // J27: fragrance running out fills health; taken off early it does nothing
    @Test
    void fragranceHealsOnNaturalEnd() {
        TestGame g = new TestGame();
        g.player.setHealth(5);
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FRAGRANCE), 3, 0));
        g.tick(2);
        // After 2 of the 3 ticks the effect is still active and nothing has healed yet.
        assertEquals(5.0f, g.player.getHealth());
        g.tick(2);
        // By tick 4 the effect has run out on its own, which fills health to the maximum of 20.
        assertEquals(20.0f, g.player.getHealth());
        g.player.setHealth(5);
        g.player.addEffect(new MobEffectInstance(h(ModEffects.FRAGRANCE), 3, 0));
        // Removing the effect before it expires counts as no natural end, so health stays at 5.
        g.player.removeEffect(h(ModEffects.FRAGRANCE));
        g.tick(4);
        assertEquals(5.0f, g.player.getHealth());
    }

    // J27: death breath running out calls (level x 2) mobs from the breath_summon data around the bearer
    @Test
    void deathBreathSummonsOnExpiry() {
        TestGame g = new TestGame();
        // The summon list is read in data order, and these three entity ids are what the summons
        // are drawn from.
        assertEquals(List.of("minecraft:zombie", "minecraft:skeleton", "minecraft:husk"),
                BreathSummonData.getEntities().stream().map(ResourceLocation::toString).toList());
        g.player.setPos(40, 80, 40);
        // Amplifier 1 is level 2, so 2 × 2 = 4 mobs are expected once the 2-tick effect expires.
        g.player.addEffect(new MobEffectInstance(h(ModEffects.DEATH_BREATH), 2, 1));
        // The box spans 3 blocks each way horizontally and 1 vertically around the bearer at (40,
        // 80, 40), and it must be empty before expiry.
        AABB around = new AABB(37, 79, 37, 43, 81, 43);
        assertTrue(g.server.overworld().getEntitiesOfClass(Monster.class, around).isEmpty());
        g.tick(3);
        List<Monster> summoned = g.server.overworld().getEntitiesOfClass(Monster.class, around);
        assertEquals(4, summoned.size());
        for (Monster m : summoned)
            assertTrue(BreathSummonData.getEntities().contains(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType())));
    }
}
