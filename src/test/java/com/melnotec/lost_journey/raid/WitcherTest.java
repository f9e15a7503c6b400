/*
 * JUnit tests for the witcher seal worn in the Curios "custody" slot, each run against a fresh
 * game server that boot starts and stop shuts down. They cover the seal's starting custom data,
 * armor penetration once awakened, delayed pursuit damage after ranged hits, the Silverbane Star's
 * shots, bounty scoring with rank-ups and target changes, and the finishalltasks command. The
 * helpers equip a stack, overwrite single custom-data keys, spawn mobs at ground height and kill
 * them as the player. Every equip is followed by one tick, so assertions run after the seal's worn
 * logic has seen the stack.
 */
package com.melnotec.lost_journey.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarBulletEntity;
import com.melnotec.lost_journey.custogy.custody.witcherseal.WitcherHuntData;
import com.melnotec.lost_journey.custogy.custody.witcherseal.witcherseal;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.lost_journey;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class WitcherTest {
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        game.run("time set 1000"); // past the morning that raises the world level
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    ItemStack wear() {
        ItemStack seal = new ItemStack(lost_journey.WITCHER_SEAL.get());
        equip(seal);
        return seal;
    }

    void equip(ItemStack stack) {
        // orElseThrow fails the test at once if the player has no Curios inventory.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, stack);
        game.tick(1);
    }

    void set(ItemStack seal, String key, Object value) {
        // copyTag gives a detached copy, so the edit only reaches the seal when the new CustomData
        // is set back on it. EMPTY covers a seal that has no data yet.
        CompoundTag tag = seal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only Integer and String values are handled; any other type reaches the String cast and
        // throws ClassCastException.
        if (value instanceof Integer i) tag.putInt(key, i);
        else tag.putString(key, (String) value);
        seal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    <T extends LivingEntity> T add(EntityType<T> type, double x, double z) {
        T e = type.create(level);
        e.moveTo(x, 0, z);
        level.addFreshEntity(e);
        return e;
    }

    void kill(LivingEntity victim) {
        // 10000 damage is far above the health of any mob spawned here, and the player-attack
        // source credits the kill to the player, which the bounty test depends on.
        victim.hurt(player.damageSources().playerAttack(player), 10000);
        assertFalse(victim.isAlive());
    }

    double armorPenetration() {
        return player.getAttributeValue(ModAttributes.ARMOR_PENETRATION);
    }

    @Test
    void theSealAwakensAt1000AndGivesArmorPenetrationWhileWorn() {
        ItemStack seal = wear();
        // After one worn tick a fresh seal holds zombie as its target, with score and rank both at
        // 0.
        CompoundTag tag = seal.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("minecraft:zombie", tag.getString("witcher_target"));
        assertEquals(0, tag.getInt("witcher_hunter_score"));
        assertEquals(0, tag.getInt("witcher_hunter_rank"));
        double before = armorPenetration();
        // Reaching 1000 capacity plus one tick awakens the seal, and the next asserts expect
        // exactly +10 armor penetration.
        SealCapacityUtil.addCapacity(seal, 1000);
        game.tick(1);
        assertTrue(witcherseal.isAwakened(seal));
        assertEquals(before + 10, armorPenetration(), 1e-9);
        // Equipping EMPTY takes the bonus off, and wearing the same stack again restores it
        // without new capacity.
        equip(ItemStack.EMPTY);
        assertEquals(before, armorPenetration(), 1e-9);
        equip(seal);
        assertEquals(before + 10, armorPenetration(), 1e-9, "put back on, the awakened seal gives it again");
    }

    @Test
    void rangedHitsBringDelayedPursuitDamageByRank() {
        ItemStack seal = wear();
        set(seal, "witcher_hunter_rank", 1);
        LivingEntity pig = add(EntityType.PIG, 5, 0);
        // The rocket is only a projectile entity owned by the player, used so that mobProjectile
        // builds a ranged damage source.
        FireworkRocketEntity rocket = new FireworkRocketEntity(level, 4, 1, 0, new ItemStack(Items.FIREWORK_ROCKET));
        rocket.setOwner(player);
        pig.hurt(level.damageSources().mobProjectile(rocket, player), 1);
        float afterHit = pig.getHealth();
        // After 19 ticks health is unchanged; the 20th tick applies 3 x (rank + 1), which is 3 x 2
        // = 6 at rank 1.
        game.tick(19);
        assertEquals(afterHit, pig.getHealth(), 1e-4, "pursuit comes 20 ticks later");
        game.tick(1);
        assertEquals(afterHit - 3 * (1 + 1), pig.getHealth(), 1e-4, "3 x (rank + 1)");

        LivingEntity other = add(EntityType.PIG, -5, 0);
        // A melee source is checked over 21 ticks, past the pursuit delay, and must leave health
        // unchanged.
        other.hurt(player.damageSources().playerAttack(player), 1);
        float meleeHit = other.getHealth();
        game.tick(21);
        assertEquals(meleeHit, other.getHealth(), 1e-4, "melee brings no pursuit");
    }

    @Test
    void theSilverbaneStarShootsAndItsHitsPursueTwiceAsHard() {
        wear();
        LivingEntity villager = add(EntityType.VILLAGER, 0, 6);
        // Yaw 0 with pitch 0 aims along +z, straight at the villager at z = 6.
        player.setYRot(0); // facing +z, towards the villager
        player.setXRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.SILVERBANE_STAR.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        // The bullet is taken as the first one found within 3 blocks of the player's block, right
        // after use.
        SilverbaneStarBulletEntity bullet = level.getEntitiesOfClass(SilverbaneStarBulletEntity.class, new AABB(player.blockPosition()).inflate(3)).get(0);
        assertEquals(player.getEyeY() - 0.3, bullet.getY(), 1e-6);
        // Within 3 ticks the bullet has hit and been removed, dealing 10 direct damage.
        game.tick(3);
        assertTrue(bullet.isRemoved());
        assertEquals(villager.getMaxHealth() - 10, villager.getHealth(), 1e-4);
        // At rank 0 pursuit is 3 x (0 + 1) = 3, and the star doubles it to 6.
        game.tick(20);
        assertEquals(villager.getMaxHealth() - 10 - 2 * 3, villager.getHealth(), 1e-4, "the star's pursuit is doubled");
    }

    @Test
    void killingTheTargetScoresItsBountyRanksUpAndPicksANewTarget() {
        ItemStack seal = wear();
        // A skeleton is not the starting zombie target, so the kill scores nothing.
        kill(add(EntityType.SKELETON, 3, 0));
        assertEquals(0, witcherseal.getHunterScore(seal), "only the current target counts");
        kill(add(EntityType.ZOMBIE, 3, 0));
        assertEquals(1, witcherseal.getHunterScore(seal));
        // After the zombie bounty of 1 the seal picks a new target, which must come from
        // WitcherHuntData's target list.
        assertTrue(WitcherHuntData.getTargets().contains(EntityType.getKey(witcherseal.getCurrentTarget(seal))));

        set(seal, "witcher_target", "minecraft:ravager");
        kill(add(EntityType.RAVAGER, 3, 0));
        assertEquals(31, witcherseal.getHunterScore(seal), "a ravager's bounty is 30");
        assertEquals(2, witcherseal.getHunterRank(seal), "past 10 and 30: E, then D");

        set(seal, "witcher_hunter_score", 998);
        set(seal, "witcher_target", "minecraft:creeper");
        // Score 998 plus the creeper's bounty reaches 1000, which gives rank 7; the ranged bonus
        // then comes to 24, matching 3 x (7 + 1).
        kill(add(EntityType.CREEPER, 3, 0));
        assertEquals(7, witcherseal.getHunterRank(seal), "1000 is SS");
        assertEquals(24, witcherseal.getRangedBonusDamage(seal));
    }

    @Test
    void finishAllTasksAwakensTheSeal() {
        ItemStack seal = wear();
        // The command alone raises capacity to 1000 and awakens the seal; the action bar text is
        // compared exactly.
        game.run("finishalltasks");
        assertTrue(witcherseal.isAwakened(seal));
        assertEquals(1000, SealCapacityUtil.getCapacity(seal));
        assertTrue(player.actionBarMessages.stream().anyMatch(c -> c.getString().equals("§6[指令] 赏金猎人封印觉醒已完成。")));
    }
}
