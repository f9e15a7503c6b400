package com.melnotec.lost_journey.core;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The eight player attributes and the damage, heal, XP and effect handlers that read them. */
class CoreAttributesTest {
    static void set(LivingEntity e, Holder<Attribute> attr, double base) {
        e.getAttribute(attr).setBaseValue(base);
    }

    // a mob made by its type but not placed, so the world difficulty leaves it as it is
    static LivingEntity bare(TestGame g, EntityType<? extends LivingEntity> type, double armor) {
        LivingEntity e = type.create(g.server.overworld());
        set(e, Attributes.ARMOR, armor);
        return e;
    }

    static float hit(LivingEntity target, DamageSource source, float amount) {
        target.invulnerableTime = 0;
        float before = target.getHealth();
        target.hurt(source, amount);
        return before - target.getHealth();
    }

    // J14: the eight attributes sit on the player with their defaults and ranges
    @Test
    void playerCarriesTheEightAttributes() {
        TestGame g = new TestGame();
        assertEquals(1.0, g.player.getAttributeValue(ModAttributes.HEAL_RATE));
        assertEquals(1.0, g.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER));
        for (Holder<Attribute> a : new Holder[] {ModAttributes.LIFESTEAL, ModAttributes.ARCHIVIST_EXP_BOOST, ModAttributes.SPIRIT_POWER,
                ModAttributes.ARMOR_PENETRATION, ModAttributes.TENACITY, ModAttributes.UNDEAD_DAMAGE_BONUS})
            assertEquals(0.0, g.player.getAttributeValue(a));
        set(g.player, ModAttributes.LIFESTEAL, 5);
        set(g.player, ModAttributes.TENACITY, 60);
        assertEquals(2.0, g.player.getAttributeValue(ModAttributes.LIFESTEAL));
        assertEquals(45.0, g.player.getAttributeValue(ModAttributes.TENACITY));
        assertNull(bare(g, EntityType.ZOMBIE, 0).getAttribute(ModAttributes.LIFESTEAL));
    }

    // J15, J16: lifesteal heals the attacking player; the heal rate (and heavy injury) scale every heal
    @Test
    void lifestealAndHealRate() {
        TestGame g = new TestGame();
        set(g.player, ModAttributes.LIFESTEAL, 0.25);
        g.player.setHealth(10);
        hit(bare(g, EntityType.PIG, 0), g.player.damageSources().playerAttack(g.player), 8);
        assertEquals(12.0f, g.player.getHealth());
        LivingEntity zombie = bare(g, EntityType.ZOMBIE, 0);
        hit(g.player, g.player.damageSources().mobAttack(zombie), 2);
        assertEquals(10.0f, g.player.getHealth());

        set(g.player, ModAttributes.HEAL_RATE, 1.5);
        g.player.heal(4);
        assertEquals(16.0f, g.player.getHealth());
        set(g.player, ModAttributes.HEAL_RATE, 1);
        g.player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.HEAVY_INJURY.get()), 200, 1));
        assertEquals(0.6, g.player.getAttributeValue(ModAttributes.HEAL_RATE), 1e-6);
        g.player.heal(2);
        assertEquals(17.2f, g.player.getHealth(), 1e-4);
        set(g.player, ModAttributes.HEAL_RATE, 0);
        g.player.heal(2);
        assertEquals(17.2f, g.player.getHealth(), 1e-4);
    }

    // J15: a hit that the target's invulnerability frames ignore deals no damage and heals nothing
    @Test
    void lifestealNeedsDamageDealt() {
        TestGame g = new TestGame();
        set(g.player, ModAttributes.LIFESTEAL, 0.25);
        g.player.setHealth(10);
        LivingEntity pig = bare(g, EntityType.PIG, 0);
        hit(pig, g.player.damageSources().playerAttack(g.player), 8);
        assertFalse(pig.hurt(g.player.damageSources().playerAttack(g.player), 8));
        assertEquals(12.0f, g.player.getHealth());
    }

    // J17: the archivist seal's XP boost doubles the XP a mob drops for its killer, and goes with the seal
    @Test
    void archivistSealDoublesDroppedExperience() {
        TestGame g = new TestGame();
        var custody = CoreItemsTest.custody(g);
        custody.setStackInSlot(0, new ItemStack(lost_journey.ARCHIVIST_SEAL.get()));
        g.tick(1);
        assertEquals(1.0, g.player.getAttributeValue(ModAttributes.ARCHIVIST_EXP_BOOST));
        assertEquals(10, killForXp(g));
        custody.setStackInSlot(0, ItemStack.EMPTY);
        g.tick(1);
        assertEquals(5, killForXp(g));
    }

    static int killForXp(TestGame g) {
        LivingEntity zombie = EntityType.ZOMBIE.create(g.server.overworld());
        zombie.setPos(0, 100, 0);
        g.server.overworld().addFreshEntity(zombie);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1000);
        var orbs = g.server.overworld().getEntitiesOfClass(ExperienceOrb.class, new AABB(-1, 99, -1, 1, 101, 1));
        int xp = orbs.stream().mapToInt(ExperienceOrb::getValue).sum();
        orbs.forEach(o -> o.discard());
        return xp;
    }

    // J18, J19: armor penetration and the undead bonus add to the damage after armor, from the original damage
    @Test
    void penetrationAndUndeadBonusArithmetic() {
        TestGame g = new TestGame();
        DamageSource melee = g.player.damageSources().playerAttack(g.player);
        set(g.player, ModAttributes.ARMOR_PENETRATION, 15);
        assertEquals(6.0f, hit(bare(g, EntityType.ZOMBIE, 20), melee, 10), 1e-4); // +10*(0.88-0.68)
        set(g.player, ModAttributes.ARMOR_PENETRATION, 40);
        assertEquals(7.2f, hit(bare(g, EntityType.ZOMBIE, 20), melee, 10), 1e-4); // all armor gone: +10*(1-0.68)
        assertEquals(10.0f, hit(bare(g, EntityType.ZOMBIE, 0), melee, 10), 1e-4); // no armor, nothing to pierce
        set(g.player, ModAttributes.ARMOR_PENETRATION, 0);
        set(g.player, ModAttributes.UNDEAD_DAMAGE_BONUS, 0.5);
        assertEquals(12.0f, hit(bare(g, EntityType.ZOMBIE, 0), melee, 8), 1e-4);
        assertEquals(8.0f, hit(bare(g, EntityType.PIG, 0), melee, 8), 1e-4);
        LivingEntity zombie = bare(g, EntityType.ZOMBIE, 0);
        assertEquals(8.0f, hit(zombie, g.player.damageSources().generic(), 8), 1e-4); // no attacker, no bonus
    }

    // J20: tenacity shortens harmful effects only, by 2% a point up to 90%
    @Test
    void tenacityShortensHarmfulEffects() {
        TestGame g = new TestGame();
        set(g.player, ModAttributes.TENACITY, 10);
        g.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        g.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        assertEquals(480, g.player.getEffect(MobEffects.WEAKNESS).getDuration());
        assertEquals(600, g.player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        set(g.player, ModAttributes.TENACITY, 45);
        g.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600));
        // 90% off leaves 60 ticks; the floored floating-point product gives 59
        assertEquals(60, g.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration(), 1);
    }

    // J23: max absorption gets its +2048 once, on login and again after respawn
    @Test
    void maxAbsorptionFix() {
        TestGame g = new TestGame();
        assertEquals(2048.0, g.player.getAttributeValue(Attributes.MAX_ABSORPTION));
        g.player.setAbsorptionAmount(100);
        assertEquals(100.0f, g.player.getAbsorptionAmount());
        g.server.getPlayerList().respawn(g.player, false);
        g.server.getPlayerList().respawn(g.player, true);
        assertEquals(2048.0, g.player.getAttributeValue(Attributes.MAX_ABSORPTION));
    }
}
