package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

/** The ancient books, worn in the slots the Archivist seal opens. */
class AncientBookTest {
    static ItemStack book(TestGame g, String id) {
        Kit.equip(g, "custody", 0, "lost_journey:archivist_seal");
        return Kit.equip(g, "ancient_book", 0, "lost_journey:" + id);
    }

    static String marks(ItemStack tome) {
        return Kit.data(tome).getList("sin_marked_types", 10).stream().map(t -> ((CompoundTag) t).getString("type_id")).toList().toString();
    }

    // J7 (and the mend): a harmful effect of level II-V stays one level lower for 1 XP level, VI and up two lower for 2,
    // also when it strengthens one the player has; level I and beneficial effects are left alone
    @Test
    void darkTomeWeakensHarmfulEffectsForLevels() {
        TestGame g = new TestGame();
        book(g, "dark_tome");
        g.player.giveExperienceLevels(10);
        g.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 3));
        g.tick(1);
        assertEquals(2, g.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(0.1 * (1 - 0.45), g.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(9, g.player.experienceLevel);
        g.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 4));
        g.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 6));
        g.tick(1);
        assertEquals(3, g.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(4, g.player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(6, g.player.experienceLevel);
        g.player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 0));
        g.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 3));
        g.tick(1);
        assertEquals(0, g.player.getEffect(MobEffects.HUNGER).getAmplifier());
        assertEquals(3, g.player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(6, g.player.experienceLevel);
    }

    // J8: a fifth of each incoming hit is stored; at 300 the tome gives resistance III, strength X and instant health V,
    // says so, and starts again from 0
    @Test
    void dragonBoneTomeStoresAFifthAndFiresAt300() {
        TestGame g = new TestGame();
        ItemStack tome = book(g, "dragon_bone_tome");
        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        g.player.hurt(g.player.damageSources().mobAttack(zombie), 10);
        assertEquals(2.0, Kit.data(tome).getDouble("dragon_bone_stored"), 1e-6);
        CompoundTag tag = Kit.data(tome);
        tag.putDouble("dragon_bone_stored", 299.0);
        tome.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        g.tick(20);
        g.player.hurt(g.player.damageSources().mobAttack(zombie), 5);
        assertEquals(0.0, Kit.data(tome).getDouble("dragon_bone_stored"));
        assertEquals(2, g.player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(9, g.player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§5[龙骨密册] §d龙鳞守护触发！"));
        g.tick(1);
        assertEquals(20.0F, g.player.getHealth());
    }

    // J9: the wearer's first hit marks the mob's type (three types at most); a later hit on a marked type deals
    // level/3 pursuit damage 20 ticks on; killing one of the type clears its mark
    @Test
    void sinTomeMarksTypesPursuesThemAndForgetsThemOnAKill() {
        TestGame g = new TestGame();
        ItemStack tome = book(g, "element_book");
        g.player.giveExperienceLevels(30);
        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        float full = zombie.getHealth();
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals("[minecraft:zombie]", marks(tome));
        g.tick(25);
        float marked = zombie.getHealth();
        assertTrue(marked < full && marked > full - 1.0F);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        float hit = zombie.getHealth();
        g.tick(19);
        assertEquals(hit, zombie.getHealth());
        g.tick(1);
        assertTrue(zombie.getHealth() < hit - 9.0F, "10 pursuit damage less armor: " + (hit - zombie.getHealth()));

        for (EntityType<?> type : new EntityType<?>[] {EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER})
            ((LivingEntity) Kit.spawn(g, (EntityType<? extends LivingEntity>) type)).hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals("[minecraft:zombie, minecraft:skeleton, minecraft:spider]", marks(tome));
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 100);
        assertEquals("[minecraft:skeleton, minecraft:spider]", marks(tome));
    }

    // J10: +10 max health and +1 damage taken multiplier while worn, doubled for good from level 50 (levels lost later
    // keep it); unequipping takes both off
    @Test
    void bountyCertificateDoublesAtLevel50() {
        TestGame g = new TestGame();
        book(g, "bounty_certificate");
        assertEquals(30.0F, g.player.getMaxHealth());
        assertEquals(2.0, g.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER));
        g.player.giveExperienceLevels(50);
        g.tick(20);
        assertEquals(40.0F, g.player.getMaxHealth());
        assertEquals(3.0, g.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER));
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[财富之书] §e50级达成，生命与受击倍率翻倍！"));
        g.player.setHealth(40);
        g.player.giveExperienceLevels(-20);
        g.tick(20);
        assertEquals(40.0F, g.player.getMaxHealth());
        assertEquals(40.0F, g.player.getHealth()); // the refresh each second keeps the bonus health
        Kit.unequip(g, "ancient_book", 0);
        assertEquals(20.0F, g.player.getMaxHealth());
        assertEquals(1.0, g.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER));
    }

    // J11 (and the mend): each new XP level adds 1.5 attack, lifesteal a tenth of it up to 2, levels lost are not taken
    // back; death resets both, and the levels kept through death (keepInventory) are not credited again
    @Test
    void legendaryCertificateGrowsWithNewLevelsAndResetsOnDeath() {
        TestGame g = new TestGame();
        book(g, "legendary_certificate");
        g.player.giveExperienceLevels(4);
        g.tick(20);
        assertEquals(1.0 + 6.0, g.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(0.6, g.player.getAttributeValue(ModAttributes.LIFESTEAL), 1e-6);
        g.player.giveExperienceLevels(16);
        g.tick(20);
        g.player.giveExperienceLevels(-5);
        g.tick(20);
        assertEquals(1.0 + 30.0, g.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(2.0, g.player.getAttributeValue(ModAttributes.LIFESTEAL), 1e-6);

        g.player.hurt(g.player.damageSources().genericKill(), Float.MAX_VALUE);
        g.server.getPlayerList().respawn(g.player, false);
        g.player.removeAllEffects(); // the respawn penalty's weakness
        g.tick(40);
        assertEquals(15, g.player.experienceLevel);
        assertEquals(1.0, g.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(0.0, g.player.getAttributeValue(ModAttributes.LIFESTEAL), 1e-6);
        g.player.giveExperienceLevels(2);
        g.tick(20);
        assertEquals(1.0 + 3.0, g.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }
}
