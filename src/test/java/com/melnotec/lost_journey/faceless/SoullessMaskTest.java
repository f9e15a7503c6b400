/*
 * Checks the soulless mask, whose effect is chosen by the name it is given. Each test makes a
 * fresh Kit and wears the faceless seal and a renamed mask through wearMask. It then ticks, hits,
 * heals or spawns mobs and compares attributes, health, effects, blocks and the mask's custom data
 * with what that named effect promises. The first test matches one tooltip line per name and the
 * unnamed mask's hint. The test with a random outcome retries with a fresh Kit until the survival
 * branch comes up, giving up after 40 tries.
 */
package com.melnotec.lost_journey.faceless;

import static com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask.*;
import static com.melnotec.lost_journey.faceless.Kit.data;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class SoullessMaskTest {
    @Test
    void eachMaskNameShowsTheDescriptionOfItsOwnEffect() {
        // One expected tooltip line per mask name; each must equal a whole tooltip line once
        // formatting codes are stripped.
        Map<String, String> lines = Map.ofEntries(Map.entry(NAME_LIWEI, "减少最大生命值 30% ，被扣除的部分"),
                Map.entry(NAME_RHS1SRED, "受到伤害时 恢复2生命 并召唤"), Map.entry(NAME_HANNK, "攻击速度锁定为 1.0"),
                Map.entry(NAME_CHOUJIAO, "食用面包时消耗 所有饥饿值"), Map.entry(NAME_HEIHEI, "变成一头猪 猪"),
                Map.entry(NAME_NANSHAN, "冷却中，暂无层数"), Map.entry(NAME_BUBBLE, "你可以和动物繁衍"),
                Map.entry(NAME_BAIGE, "获得+80护甲但是减少50攻击力"), Map.entry(NAME_FENGXIAO, "生命<30%时激活"),
                Map.entry(NAME_SHENGTIAN, "累计伤害，达到一定数额获得攻击，死亡重置"), Map.entry(NAME_MENGSHU, "你附近的生物可能会被 推走"),
                Map.entry(NAME_KONGYI, "成为 光源（亮度高于火把）"), Map.entry(NAME_YUANXIAOQI, "固定获得 +50%经验效率"));
        // The Kit is made only so the game is booted before any stack is built; the instance
        // itself is not used.
        new Kit();
        // Each name is padded with a space on both sides, so the name must still be recognised
        // with surrounding spaces.
        lines.forEach((name, line) -> assertTrue(Kit.tooltip(Kit.mask(" " + name + " ")).contains(line), name));
        assertTrue(Kit.tooltip(Kit.stack("soulless_mask")).contains("在铁砧重命名来获得对应的灵魂..."));
    }

    @Test
    void alphaTradesThirtyPercentHealthForArmourAndAttack() {
        Kit k = new Kit();
        k.wearMask(NAME_LIWEI);
        // Max health is 20 × 0.7 = 14, with 3 armour and attack raised from 1 to 4.
        assertEquals(14.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(3.0, k.value(Attributes.ARMOR), 1e-9);
        assertEquals(4.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        k.takeOff("mask", 0);
        assertEquals(20.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(0.0, k.value(Attributes.ARMOR), 1e-9);
        k.wear("mask", 0, Kit.mask("晨星2048")); // the name the handler used to compare with
        // A mask with any other name leaves max health at 20.
        assertEquals(20.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        k.wear("mask", 1, Kit.mask(NAME_LIWEI)); // behind another mask
        // The mask's effect applies from the second mask slot too.
        assertEquals(14.0, k.value(Attributes.MAX_HEALTH), 1e-9);
    }

    @Test
    void bravoHealsAndSetsTheBoxAroundOnFireWhenHitByAnEntity() {
        Kit k = new Kit();
        k.wearMask(NAME_RHS1SRED);
        Monster attacker = k.spawn(EntityType.CREEPER, 2);
        // One cow sits 4.5 blocks west and the other 8 east; only the attacker and the nearer cow
        // are to catch fire.
        Animal near = k.spawn(EntityType.COW, -4.5), far = k.spawn(EntityType.COW, 8);
        k.player.setHealth(10);
        k.player.hurt(k.player.damageSources().mobAttack(attacker), 4);
        k.game.tick(1);
        // From health 10, the hit of 4 and the heal of 2 leave 8.
        assertEquals(8.0F, k.player.getHealth());
        assertTrue(attacker.isOnFire() && near.isOnFire());
        assertFalse(far.isOnFire() || k.player.isOnFire());
    }

    @Test
    void bravoNeedsACausingEntityAndRestsTenTicks() {
        Kit k = new Kit();
        k.wearMask(NAME_RHS1SRED);
        Monster attacker = k.spawn(EntityType.CREEPER, 2);
        k.player.setHealth(10);
        // A generic hit has no causing entity: health goes 10 - 1 = 9, with no heal and no fire.
        k.player.hurt(k.player.damageSources().generic(), 1);
        k.game.tick(1);
        assertEquals(9.0F, k.player.getHealth());
        assertFalse(attacker.isOnFire());
        k.player.hurt(k.player.damageSources().mobAttack(attacker), 2); // 1 more than the last hit: 8, one ring
        k.player.hurt(k.player.damageSources().mobAttack(attacker), 3); // 7, within the ten ticks
        k.game.tick(1);
        // 7 + 2 = 9, so only one of the two hits healed.
        assertEquals(9.0F, k.player.getHealth());
    }

    @Test
    void charlieLocksAttackSpeedAndTurnsExtraSpeedIntoAttack() {
        Kit k = new Kit();
        k.wearMask(NAME_HANNK);
        k.game.tick(40);
        k.run("effect give lost_journey:fury 60 1"); // x1.2: 4.8, 16 whole steps of 0.05 over 4.0
        // Attack speed is locked at 1.0, and the 16 steps become 16 attack on top of base 1,
        // giving 17.
        assertEquals(1.0, k.value(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(17.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        k.takeOff("mask", 0);
        k.game.tick(40);
        // With the mask off, the fury's 4.8 attack speed shows again and attack falls back to 1.
        assertEquals(4.8, k.value(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(1.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void charlieCountsNoSpeedOfASwordInTheOffHand() {
        Kit k = new Kit();
        k.wearMask(NAME_HANNK);
        k.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        k.game.tick(40);
        // An iron sword's attack speed in the off hand adds nothing, so attack stays at 1.
        assertEquals(1.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void deltaBreadSpendsAllHungerOnHealthThenFeedsAsUsualDuringTheCooldown() {
        Kit k = new Kit();
        k.wearMask(NAME_CHOUJIAO);
        // From food 14 and health 12, one bread spends all 14 hunger: 8 fills health to 20 and the
        // remaining 6 becomes absorption.
        k.player.getFoodData().setFoodLevel(14);
        k.player.setHealth(12);
        k.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 2));
        k.player.useItem(InteractionHand.MAIN_HAND);
        k.game.tick(40);
        assertEquals(0, k.player.getFoodData().getFoodLevel());
        assertEquals(20.0F, k.player.getHealth());
        assertEquals(6.0F, k.player.getAbsorptionAmount());
        // The second bread, eaten during the cooldown, feeds as usual: bread's 5 on top of food 0.
        k.player.useItem(InteractionHand.MAIN_HAND);
        k.game.tick(40);
        assertEquals(5, k.player.getFoodData().getFoodLevel());
        assertTrue(k.player.getMainHandItem().isEmpty());
    }

    @Test
    void echoHidesTheWearerOnTheClient() {
        Kit k = new Kit();
        k.wearMask(NAME_HEIHEI);
        // The player render event is posted on the event bus, and the mask is to cancel it and the
        // first-person hand render as well.
        RenderPlayerEvent.Pre render = new RenderPlayerEvent.Pre(k.player, 0, new PoseStack(), new MultiBufferSource() {}, 0xF000F0);
        assertTrue(NeoForge.EVENT_BUS.post(render).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)).isCanceled());
    }

    @Test
    void foxtrotStoresAStackAMinuteAndSpendsThemAsPursuitDamage() {
        Kit k = new Kit();
        ItemStack mask = k.wearMask(NAME_NANSHAN);
        k.game.tick(20);
        // One stack after twenty ticks, and still only 1 after another 600.
        assertEquals(1, data(mask).getInt("nanshan_stacks"));
        assertTrue(Kit.tooltip(mask).contains("当前 x1 追加伤害"));
        k.game.tick(600);
        assertEquals(1, data(mask).getInt("nanshan_stacks"));
        Animal cow = k.spawn(EntityType.COW, 2);
        float health = cow.getHealth();
        // The hit spends the stack and removes the key. The hit itself takes 1, and the pursuit
        // damage of 1 for that one stack lands on the twentieth tick after it, not before.
        cow.hurt(k.player.damageSources().playerAttack(k.player), 1);
        assertFalse(data(mask).contains("nanshan_stacks"));
        k.game.tick(19);
        assertEquals(health - 1, cow.getHealth(), 1e-6);
        k.game.tick(1);
        assertEquals(health - 2, cow.getHealth(), 1e-6);
    }

    @Test
    void golfLetsAnAnimalInLoveBreedWithTheWearer() {
        Kit k = new Kit();
        k.wearMask(NAME_BUBBLE);
        Animal cow = k.spawn(EntityType.COW, 6);
        k.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT));
        cow.interact(k.player, InteractionHand.MAIN_HAND); // fed: in love, with no partner near
        List<Animal> babies = List.of();
        // Ticks one at a time until a baby appears, and fails after 40 ticks.
        for (int t = 0; babies.isEmpty(); t++) {
            assertTrue(t < 40);
            k.game.tick(1);
            babies = k.level.getEntitiesOfClass(Animal.class, k.player.getBoundingBox().inflate(8), Animal::isBaby);
        }
        assertFalse(cow.isInLove());
        assertEquals(1, babies.size());
        assertTrue(babies.get(0).distanceToSqr(k.player) <= 3.5 * 3.5); // the cow came to the wearer
        // the breeding's own orb and the mask's
        assertEquals(2, k.level.getEntitiesOfClass(ExperienceOrb.class, k.player.getBoundingBox().inflate(8)).size());
    }

    @Test
    void hotelGivesArmourForAttackAndRegenerationUntilTakenOff() {
        Kit k = new Kit();
        k.wearMask(NAME_BAIGE);
        k.game.tick(20);
        assertEquals(30.0, k.value(Attributes.ARMOR), 1e-9); // +80, held to the armour cap of 30
        // Attack 1 - 50 is held at the attribute's floor of 0.
        assertEquals(0.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertTrue(k.player.hasEffect(MobEffects.REGENERATION));
        k.takeOff("mask", 0);
        k.game.tick(20);
        assertEquals(0.0, k.value(Attributes.ARMOR), 1e-9);
        assertEquals(1.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertFalse(k.player.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void hotelRegenerationHeals() {
        Kit k = new Kit();
        k.wearMask(NAME_BAIGE);
        k.player.setHealth(10);
        k.game.tick(200);
        assertEquals(14.0F, k.player.getHealth()); // one every 50 ticks, as level I does
    }

    @Test
    void indiaStrengthensBelowThirtyPercentAndMayCheatDeath() {
        for (int tries = 0; ; tries++) { // a lethal hit is survived three times in four
            assertTrue(tries < 40);
            Kit k = new Kit();
            ItemStack mask = k.wearMask(NAME_FENGXIAO);
            k.player.setHealth(5);
            k.game.tick(20);
            // At 5 of 20 health, below 30%, attack speed and damage take ×1.3 and lifesteal is
            // 0.3.
            assertEquals(4.0 * 1.3, k.value(Attributes.ATTACK_SPEED), 1e-9);
            assertEquals(1.3, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
            assertEquals(0.3, k.value(ModAttributes.LIFESTEAL), 1e-9);
            k.player.hurt(k.player.damageSources().generic(), 20);
            // A 20-point hit is either survived at 0.5 health, which records amplify 1, or it
            // kills; a death leaves amplify at 0, and the loop starts over.
            assertEquals(k.player.isAlive() ? 1 : 0, data(mask).getInt("fengxiao_amplify"));
            if (!k.player.isAlive()) continue;
            assertEquals(0.5F, k.player.getHealth());
            k.game.tick(20);
            // After the survived hit the factor is ×1.4. It ends once health is back at 20, while
            // the recorded 1 is kept.
            assertEquals(4.0 * 1.4, k.value(Attributes.ATTACK_SPEED), 1e-9);
            k.player.setHealth(20);
            k.game.tick(20);
            assertEquals(4.0, k.value(Attributes.ATTACK_SPEED), 1e-9);
            assertEquals(1, data(mask).getInt("fengxiao_amplify"));
            return;
        }
    }

    @Test
    void julietCountsDamageDealtIntoAttackUntilDeath() {
        Kit k = new Kit();
        ItemStack mask = k.wearMask(NAME_SHENGTIAN);
        Monster target = k.spawn(EntityType.CREEPER, 2);
        target.hurt(k.player.damageSources().playerAttack(k.player), 150);
        assertEquals(150.0, data(mask).getDouble("shengtian_damage"), 1e-6);
        // 150 damage dealt is stored as 150 and gives +1 attack, 2 in all.
        assertEquals(2.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertTrue(Kit.tooltip(mask).contains("当前累计：150 -> +1攻击"));
        k.player.hurt(k.player.damageSources().genericKill(), Float.MAX_VALUE);
        // Death resets the stored damage to 0.
        assertEquals(0.0, data(mask).getDouble("shengtian_damage"));
    }

    @Test
    void kiloPushesAwayWhatDoesNotTargetTheWearer() {
        Kit k = new Kit();
        k.wearMask(NAME_MENGSHU);
        Animal cow = k.spawn(EntityType.COW, 2);
        Monster hunter = k.spawn(EntityType.CREEPER, -2);
        hunter.setTarget(k.player);
        k.game.tick(10);
        assertTrue(cow.getDeltaMovement().x > 0);
        // The cow does not target the wearer and is pushed along +x; the creeper that targets the
        // wearer is left still.
        assertEquals(0.0, hunter.getDeltaMovement().x, 1e-9);
    }

    @Test
    void limaLightsTheWearerAndMarksAndBurnsTheUndead() {
        Kit k = new Kit();
        k.wearMask(NAME_KONGYI);
        Monster zombie = k.spawn(EntityType.ZOMBIE, 4);
        Animal cow = k.spawn(EntityType.COW, -4);
        k.game.tick(10);
        BlockPos light = k.player.blockPosition().above();
        assertTrue(k.level.getBlockState(light).is(Blocks.LIGHT));
        // A light block of level 15 stands one block above the wearer's feet.
        assertEquals(15, k.level.getBlockState(light).getValue(LightBlock.LEVEL));
        assertTrue(k.player.hasEffect(MobEffects.GLOWING) && zombie.hasEffect(MobEffects.GLOWING) && cow.hasEffect(MobEffects.GLOWING));
        assertTrue(zombie.isOnFire());
        // Glowing goes on the wearer and both mobs, but only the undead zombie burns.
        assertFalse(cow.isOnFire());
        k.takeOff("mask", 0);
        k.game.tick(10);
        // Taking the mask off removes the light block.
        assertTrue(k.level.getBlockState(light).isAir());
    }

    @Test
    void limaLeavesABlockAtTheHeadAndTakesTheLightAwayWhenChangingDimension() {
        Kit k = new Kit();
        BlockPos head = k.player.blockPosition().above();
        k.level.setBlock(head, Blocks.BARREL.defaultBlockState(), 3);
        k.wearMask(NAME_KONGYI);
        k.game.tick(10);
        // A barrel where the light would go is left in place; once that spot is air, the light
        // appears.
        assertTrue(k.level.getBlockState(head).is(Blocks.BARREL));
        k.level.setBlock(head, Blocks.AIR.defaultBlockState(), 3);
        k.game.tick(10);
        assertTrue(k.level.getBlockState(head).is(Blocks.LIGHT));
        k.run("tp ~ ~ ~ minecraft:the_nether");
        // k.level stays the overworld, so this shows the light is removed from the world the
        // wearer left.
        assertTrue(k.level.getBlockState(head).isAir());
    }

    @Test
    void mikeRaisesExperienceFromKillsByHalf() {
        Kit k = new Kit();
        k.wearMask(NAME_YUANXIAOQI);
        // The mask sets the boost attribute to 0.5; the forty ticks after the kill give the
        // dropped experience time to be collected.
        assertEquals(0.5, k.value(ModAttributes.ARCHIVIST_EXP_BOOST), 1e-9);
        Monster zombie = k.spawn(EntityType.ZOMBIE, 2);
        zombie.hurt(k.player.damageSources().playerAttack(k.player), 100);
        k.game.tick(40);
        assertEquals(8, k.player.totalExperience); // the zombie's 5, x1.5, rounded
    }
}
