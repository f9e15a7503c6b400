package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Berserker seal: fury, the armorless body, tempering, awakening. */
class BerserkerTest {
    static MobEffectInstance fury(TestGame g) {
        return g.player.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FURY.get()));
    }

    // J17: each hit the wearer deals adds a level of fury (attack speed +10% a level); the hit after level 25 heals half
    // the missing health and ends the fury
    @Test
    void furyStacksTo25ThenHealsHalfTheMissingHealth() {
        TestGame g = new TestGame();
        Kit.equip(g, "custody", 0, "lost_journey:berserker_seal");
        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        zombie.setHealth(1000);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(0, fury(g).getAmplifier());
        assertEquals(100, fury(g).getDuration());
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(2, fury(g).getAmplifier());
        g.tick(1);
        assertEquals(4.0 * 1.3, g.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        for (int i = 3; i < 25; i++) zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(24, fury(g).getAmplifier());
        g.player.setHealth(10);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(15.0F, g.player.getHealth());
        assertNull(fury(g));
        assertEquals(4.0, g.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
    }

    // J18: putting the seal on moves worn armor to the inventory, and armor put on while it is worn comes off the next
    // tick; without the seal armor stays
    @Test
    void theSealKeepsArmorOff() {
        TestGame g = new TestGame();
        g.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PUMPKIN));
        g.tick(1);
        Kit.equip(g, "custody", 0, "lost_journey:berserker_seal");
        assertTrue(g.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertTrue(Kit.carries(g, "minecraft:pumpkin"));
        g.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_BLOCK));
        g.tick(1);
        assertTrue(g.player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        assertTrue(Kit.carries(g, "minecraft:iron_block"));
        Kit.unequip(g, "custody", 0);
        g.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_BLOCK));
        g.tick(1);
        assertFalse(g.player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
    }

    // J19, J20: +3 armor on equip; each material tempers once for +3 more; at 1000 capacity the seal awakens for +40%
    // speed and 20% lifesteal; unequipping takes all three off
    @Test
    void temperingAndAwakeningUntilUnequipped() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:berserker_seal");
        assertEquals(3.0, g.player.getAttributeValue(Attributes.ARMOR));
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 2);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, iron);
        g.player.useItem();
        assertEquals(1, iron.getCount());
        assertEquals(6.0, g.player.getAttributeValue(Attributes.ARMOR));
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6淬炼成功！护甲提升至6"));
        g.player.useItem();
        assertEquals(1, iron.getCount());
        assertEquals(6.0, g.player.getAttributeValue(Attributes.ARMOR));
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§c该材料已用于淬炼，不可重复使用"));
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        g.player.useItem();
        assertEquals(1, Kit.data(seal).getInt("berserker_temper_count"));

        Kit.put(seal, "seal_capacity", 1000);
        g.tick(20);
        assertTrue(Kit.data(seal).getBoolean("berserker_awakened"));
        assertEquals(0.14, g.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(0.2, g.player.getAttributeValue(ModAttributes.LIFESTEAL), 1e-6);
        Kit.unequip(g, "custody", 0);
        assertEquals(0.0, g.player.getAttributeValue(Attributes.ARMOR));
        assertEquals(0.1, g.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(0.0, g.player.getAttributeValue(ModAttributes.LIFESTEAL));
    }

    // J2: the admin finish awakens a worn seal with its bonuses
    @Test
    void finishAllTasksAwakens() {
        TestGame g = new TestGame();
        Kit.equip(g, "custody", 0, "lost_journey:berserker_seal");
        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[指令] 狂战士封印觉醒已完成。"));
        assertEquals(0.2, g.player.getAttributeValue(ModAttributes.LIFESTEAL), 1e-6);
    }
}
