/*
 * Checks the mod's raid mobs on a fresh TestGame server per test, with the clock past the
 * world-level morning. It covers each spawn egg and the health it gives, the war monk's kill heal
 * and timed prayer, the translocator's spell that carries illagers to its target, and the
 * village-centre goal that steers raiders and picks their defender. Most entities are placed with
 * add; the brute is built by hand because its village centre must be set before it joins the
 * level. The tests then tick until a condition is met or a fixed time has passed.
 */
package com.melnotec.lost_journey.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.raid.mobs.Brute;
import com.melnotec.lost_journey.raid.mobs.Translocator;
import com.melnotec.lost_journey.raid.mobs.WarMonk;
import com.melnotec.lost_journey.raid.mobs.other.ModEntities;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaidMobsTest {
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        game.run("time set 1000"); // past the morning that raises the world level (and with it every mob's health)
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    <T extends Entity> T add(EntityType<T> type, double x, double y, double z) {
        T e = type.create(level);
        e.moveTo(x, y, z);
        // addFreshEntity reports whether the level accepted the entity, so a refused spawn fails
        // here rather than later.
        assertTrue(level.addFreshEntity(e));
        return e;
    }

    @Test
    void spawnEggsHatchTheRaidMobsWithTheirHealth() {
        // Base max health per mob id; each id names both a "<id>_spawn_egg" item and an entity
        // type in the same namespace.
        Map<String, Double> health = Map.of("brute", 60.0, "crusher", 52.0, "flameblade_assailant", 180.0, "flintcaller", 45.0,
                "golem_destroyer", 50.0, "imperial_vanguard", 50.0, "necromancer", 35.0, "translocator", 90.0, "war_monk", 100.0);
        health.forEach((id, max) -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("lost_journey:" + id + "_spawn_egg"))));
            player.useItem(InteractionHand.MAIN_HAND);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("lost_journey:" + id));
            // Takes the first mob of that type within 2 blocks of the player; this throws if the
            // egg spawned nothing there.
            LivingEntity mob = (LivingEntity) level.getEntities(type, new AABB(player.blockPosition()).inflate(2), e -> true).get(0);
            assertEquals(max, mob.getAttribute(Attributes.MAX_HEALTH).getBaseValue(), 1e-6, id);
            // The base value is unchanged while current health carries the +18%, e.g. a brute's 60
            // base with 70.8 health.
            assertEquals(max * 1.18, mob.getHealth(), 1e-4, "full, with world level 1's +18%");
            assertTrue(player.getMainHandItem().isEmpty(), "the egg is used up");
        });
    }

    @Test
    void warMonkHitsForItsAttackAndHealsOnAKill() {
        // Creative mode keeps the monk from targeting the player, leaving the villager as its
        // target.
        player.setGameMode(GameType.CREATIVE);
        WarMonk monk = add(ModEntities.WAR_MONK.get(), 0, 0, 0);
        monk.setHealth(50);
        Villager villager = add(EntityType.VILLAGER, 1, 0, 0);
        villager.setHealth(14);
        // Ticks at most 200 times, stopping as soon as the villager dies.
        for (int i = 0; i < 200 && villager.isAlive(); i++) game.tick(1);
        assertFalse(villager.isAlive(), "the monk went for the villager and beat it");
        // With a max of 118 the monk would go from 50 to 61.8.
        assertEquals(50 + monk.getMaxHealth() * 0.1, monk.getHealth(), 1e-4, "a kill heals 10% of the max");
    }

    @Test
    void warMonkPraysOverTheNearestInjuredIllagerEvery200Ticks() {
        WarMonk monk = add(ModEntities.WAR_MONK.get(), 300, 0, 0);
        Pillager near = add(EntityType.PILLAGER, 303, 0, 0);
        Pillager far = add(EntityType.PILLAGER, 306, 0, 0);
        near.setHealth(14);
        far.setHealth(4);
        game.tick(2);
        // The prayer restores 20% of the missing health; for a max of 24, 14 would become 16.
        float healed = 14 + (near.getMaxHealth() - 14) * 0.2F;
        assertEquals(healed, near.getHealth(), 1e-4, "20% of what is missing");
        assertEquals(4, far.getHealth(), 1e-4, "only the nearest");
        assertTrue(monk.isPraying());
        // The far pillager is more hurt, so removing it leaves the near one as the only candidate
        // for the next prayer.
        far.discard();
        game.tick(100);
        // After 102 ticks the 40-tick prayer is over but the 200-tick interval has not elapsed.
        assertFalse(monk.isPraying(), "the prayer lasts 40 ticks");
        assertEquals(healed, near.getHealth(), 1e-4, "still cooling down");
        game.tick(100);
        near.moveTo(monk.getX() + 2, 0, monk.getZ()); // back within reach if it strolled off
        game.tick(2);
        // The second prayer again takes 20% of what is still missing, measured from the already
        // healed value.
        assertEquals(healed + (near.getMaxHealth() - healed) * 0.2F, near.getHealth(), 1e-4);
    }

    @Test
    void translocatorBringsNearbyIllagersToItsTarget() {
        Translocator trans = add(ModEntities.TRANSLOCATOR.get(), -400, 0, 0);
        Pillager friend = add(EntityType.PILLAGER, -395, 0, 0);
        Pillager stranger = add(EntityType.PILLAGER, -360, 0, 0); // past where the caster can stroll in 45 ticks
        stranger.goalSelector.removeAllGoals(g -> true); // it stays where it is
        Villager villager = add(EntityType.VILLAGER, -410, 0, 20);
        // The villager starts about 22 blocks from the translocator, so it stays more than 10 away
        // until the spell lands.
        game.tick(30);
        assertTrue(trans.distanceTo(villager) > 10, "the spell takes 40 ticks");
        game.tick(15);
        assertTrue(trans.distanceTo(villager) <= 3, "itself");
        // The friend starts 5 blocks from the caster, inside the 12-block pull radius, and is
        // moved to within 4.5 of the villager.
        assertTrue(friend.distanceTo(villager) <= 4.5, "illagers within 12 blocks");
        assertTrue(stranger.distanceTo(villager) > 15, "not those farther off");
    }

    @Test
    void villageCentreGoalLeadsRaidersToTheCentreAndItsDefenders() {
        player.teleportTo(level, 0, 0, 1000, 0, 0);
        BlockPos centre = new BlockPos(500, 0, 0);
        Brute brute = ModEntities.BRUTE.get().create(level);
        // The centre is set before the brute joins the level, so its goal sees it from the first
        // tick.
        brute.setVillageCenter(centre);
        brute.moveTo(520, 0, 0);
        level.addFreshEntity(brute);
        // The villager is 45 blocks from the centre, while the brute starts 20 blocks away on the
        // other axis.
        Villager villager = add(EntityType.VILLAGER, 500, 0, 45);
        // Ticks at most 300 times, stopping as soon as the brute picks any target.
        for (int i = 0; i < 300 && brute.getTarget() == null; i++) game.tick(1);
        assertSame(villager, brute.getTarget(), "at the centre it picks a defender 45 blocks off, beyond its own follow range");
        // A squared distance of 4.5 means the brute is within about 2.1 blocks of the centre's
        // middle.
        assertTrue(brute.distanceToSqr(centre.getCenter()) <= 4.5, "chosen on reaching the centre");
    }
}
