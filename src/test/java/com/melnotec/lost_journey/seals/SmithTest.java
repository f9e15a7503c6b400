package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** The Smith seal: casting, forge bonuses, armor-piercing strike, iron furnace, awakening. */
class SmithTest {
    static ItemStack hold(TestGame g, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    // a hit of 1 from the player on a zombie of 100 health and 5 base armor: the health it loses against what 1 plus
    // extraPerArmor per armor point leaves after armor
    static void strike(TestGame g, float extraPerArmor) {
        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(5);
        zombie.setHealth(100);
        float armor = (float) zombie.getAttributeValue(Attributes.ARMOR);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(afterArmor(1 + extraPerArmor * armor, zombie.getArmorValue()), 100 - zombie.getHealth(), 1e-3);
    }

    static float afterArmor(float amount, float armor) {
        return amount * (1 - Math.max(armor * 0.2F, Math.min(20, armor - amount / 2)) / 25);
    }

    // J12, J13: right-clicking a material feeds its value, one item a click; the forge level follows the thresholds (6
    // at most before awakening) and sets max health and armor as a share of it; other items are not taken; unequipping
    // takes the bonuses off
    @Test
    void castingRaisesTheForgeLevelAndItsBonuses() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:smith_seal");
        assertEquals(25.0F, g.player.getMaxHealth());
        ItemStack held = hold(g, Items.NETHERITE_INGOT, 2);
        assertEquals(InteractionResult.SUCCESS, g.player.useItem());
        assertEquals(200, Kit.data(seal).getInt("casting_value"));
        assertEquals(1, held.getCount());
        assertEquals(1, Kit.data(seal).getInt("forge_level"));
        assertEquals(35.0F, g.player.getMaxHealth());
        g.player.useItem();
        assertEquals(2, Kit.data(seal).getInt("forge_level"));
        assertEquals(45.0F, g.player.getMaxHealth());
        assertEquals(45 * 0.03, g.player.getAttributeValue(Attributes.ARMOR), 1e-6);

        Kit.put(seal, "casting_value", 9995);
        hold(g, Items.IRON_INGOT, 1);
        g.player.useItem();
        assertEquals(10005, Kit.data(seal).getInt("casting_value"));
        assertEquals(6, Kit.data(seal).getInt("forge_level"));
        assertEquals(105.0F, g.player.getMaxHealth());
        assertEquals(105 * 0.08, g.player.getAttributeValue(Attributes.ARMOR), 1e-6);

        held = hold(g, Items.BREAD, 1);
        g.player.useItem();
        assertEquals(1, held.getCount());
        assertEquals(10005, Kit.data(seal).getInt("casting_value"));
        Kit.unequip(g, "custody", 0);
        assertEquals(20.0F, g.player.getMaxHealth());
        assertEquals(0.0, g.player.getAttributeValue(Attributes.ARMOR));
    }

    // J1, J15 (and the mend): at 1000 capacity the seal awakens, says so and reaches level 7 at once; awakened, each hit by
    // an entity gives 3 x damage-taken-multiplier absorption, a hit with no entity none
    @Test
    void awakeningReachesLevel7AndStartsTheIronFurnace() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:smith_seal");
        Kit.put(seal, "casting_value", 10000);
        Kit.put(seal, "seal_capacity", 1000);
        g.tick(20);
        assertTrue(Kit.data(seal).getBoolean("smith_awakened"));
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6锻造者封印已觉醒！"));
        assertEquals(7, Kit.data(seal).getInt("forge_level"));
        assertEquals(120.0F, g.player.getMaxHealth());
        assertEquals(12.0, g.player.getAttributeValue(Attributes.ARMOR), 1e-6);

        g.player.hurt(g.player.damageSources().fall(), 1);
        assertEquals(0.0F, g.player.getAbsorptionAmount());
        g.tick(20);
        g.player.hurt(g.player.damageSources().mobAttack(Kit.spawn(g, EntityType.ZOMBIE)), 1);
        assertEquals(3 - afterArmor(1, 12), g.player.getAbsorptionAmount(), 1e-4);
    }

    // J2 (and the mend): the admin finish awakens a worn seal and works its level out again
    @Test
    void finishAllTasksAwakensAndReachesLevel7() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:smith_seal");
        Kit.put(seal, "casting_value", 9999);
        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[指令] 锻造者封印觉醒已完成。"));
        assertEquals(1000, Kit.data(seal).getInt("seal_capacity"));
        assertEquals(7, Kit.data(seal).getInt("forge_level"));
        assertEquals(120.0F, g.player.getMaxHealth());
    }

    // J14: from forge level 6 the wearer's hits deal 2 (level 7: 4) extra damage per point of the target's armor
    @Test
    void highForgeLevelsPierceArmor() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:smith_seal");
        Kit.put(seal, "forge_level", 5);
        strike(g, 0);
        Kit.put(seal, "forge_level", 6);
        strike(g, 2);
        Kit.put(seal, "forge_level", 7);
        strike(g, 4);
    }

    // J16: a casting material's tooltip shows its value, other items' do not
    @Test
    void materialTooltipsShowTheCastingValue() {
        new TestGame();
        assertTrue(new ItemStack(Items.IRON_INGOT).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream()
                .anyMatch(c -> c.getString().equals("§6铸造值: 10")));
        assertFalse(new ItemStack(Items.BREAD).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream()
                .anyMatch(c -> c.getString().contains("铸造值")));
    }
}
