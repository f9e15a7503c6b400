package com.melnotec.lost_journey.core;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyData;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.raid.mobs.other.ModEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import snownee.jade.impl.WailaClientRegistration;

/** World difficulty, the good morning, keepInventory and Jade. */
class CoreWorldTest {
    static final List<String> RISE_TEXTS = List.of("一场战斗结束后，敌人变得更强了.......", "黑暗的力量正在聚集...", "挑战才刚刚开始...",
            "更强大的敌人在阴影中等待着...", "来自远方的注视愈来愈重...");
    static int mornings;

    // runs the overworld to a morning (day time 5) at a game time no other morning had: the detectors skip a second
    // morning at the same game time, and every fresh server meets its first one at game time 5
    static void morning(TestGame g) {
        ServerLevel overworld = g.server.overworld();
        overworld.setDayTime(6000);
        g.tick(50 + ++mornings);
        overworld.setDayTime(24004);
        g.tick(1);
    }

    static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T e = type.create(level);
        e.setPos(x, 64, z);
        level.addFreshEntity(e);
        return e;
    }

    static int level(TestGame g) {
        return WorldDifficultyData.get(g.server.overworld()).getDifficultyLevel();
    }

    // J28: each morning the level rises by one and every player is told; the command sets it
    @Test
    void difficultyRisesEachMorning() {
        TestGame g = new TestGame();
        assertEquals(1, level(g));
        morning(g);
        assertEquals(2, level(g));
        String told = CoreItemsTest.last(g.player.chatMessages);
        assertTrue(told.startsWith("(2) ") && RISE_TEXTS.contains(told.substring(4)), told);
        assertEquals(1, g.run("worlddifficulty set 10"));
        assertTrue(CoreItemsTest.last(g.player.chatMessages).startsWith("(10) "));
        morning(g);
        assertEquals(11, level(g));
        g.run("worlddifficulty set 100");
        int told100 = g.player.chatMessages.size();
        morning(g);
        assertEquals(100, level(g));
        assertEquals(told100, g.player.chatMessages.size());
        g.run("worlddifficulty set 0");
        assertEquals(1, level(g));
    }

    // J28: mobs that join get the level's health, attack and armor, in every dimension; data can exempt a mob
    @Test
    void joiningMobsAreScaledByTheOverworldLevel() {
        TestGame g = new TestGame();
        g.run("worlddifficulty set 5");
        for (ServerLevel level : List.of(g.server.overworld(), g.server.getLevel(Level.NETHER))) {
            LivingEntity zombie = spawn(level, EntityType.ZOMBIE, 0, 0);
            assertEquals(58.0f, zombie.getMaxHealth(), 1e-3);
            assertEquals(58.0f, zombie.getHealth(), 1e-3);
            assertEquals(5.7, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            assertEquals(3.4, zombie.getAttributeValue(Attributes.ARMOR), 1e-6);
        }
        // a player in the Nether reads and sets the one level, and a player in the overworld is told
        ServerPlayer other = new ServerPlayer(g.server, g.server.overworld(), "Other");
        g.server.getPlayerList().placeNewPlayer(other);
        g.player.teleportTo(g.server.getLevel(Level.NETHER), 0, 64, 0, 0, 0);
        g.run("worlddifficulty set 7");
        assertEquals(7, level(g));
        assertTrue(CoreItemsTest.last(other.chatMessages).startsWith("(7) "));
        assertEquals(100.0f, spawn(g.server.overworld(), EntityType.IRON_GOLEM, 0, 0).getMaxHealth());
        assertEquals(20.0f, g.player.getMaxHealth());
        // every mob type has armor penetration: level 75 gives a pillager 15, so 10 against armor 20 does 6, not 4
        g.run("worlddifficulty set 75");
        LivingEntity pillager = spawn(g.server.overworld(), EntityType.PILLAGER, 0, 0);
        g.player.getAttribute(Attributes.ARMOR).setBaseValue(20);
        g.player.hurt(g.player.damageSources().mobAttack(pillager), 10);
        assertEquals(14.0f, g.player.getHealth(), 1e-4);
    }

    // J30: on a good morning a town owner's prosperity grows by the MCA villagers around the town core
    @Test
    void goodMorningCountsVillagersAroundTheCore() {
        TestGame g = new TestGame();
        ServerLevel overworld = g.server.overworld();
        TownCenterSavedData.get(overworld).setPlayerCenter(g.player.getUUID(), new BlockPos(0, 64, 0));
        EntityType<?> villager = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("mca", "male_villager"));
        spawn(overworld, villager, 5, 5);
        spawn(overworld, villager, -8, 3);
        spawn(overworld, villager, 50, 0);
        spawn(overworld, villager, 200, 0);
        spawn(overworld, EntityType.VILLAGER, 2, 2);
        morning(g);
        assertEquals(5, CityBuildingData.get(overworld).get(g.player.getUUID()).prosperity);
    }

    // J31: keepInventory is on everywhere; a respawn costs Weakness V and Aging V for a minute
    @Test
    void keepInventoryAndRespawnPenalty() {
        TestGame g = new TestGame();
        assertTrue(g.server.overworld().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY));
        g.player.hurt(g.player.damageSources().genericKill(), 1000);
        g.server.getPlayerList().respawn(g.player, false);
        assertEquals(4, g.player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(1200, g.player.getEffect(CoreEffectsTest.h(ModEffects.AGING)).getDuration());
        assertEquals(4, g.player.getEffect(CoreEffectsTest.h(ModEffects.AGING)).getAmplifier());
        assertEquals(10.0f, g.player.getMaxHealth(), 1e-4);
    }

    // J31: leaving the End through the exit portal respawns the player without a death, and costs nothing
    @Test
    void leavingTheEndCostsNoPenalty() {
        TestGame g = new TestGame();
        g.server.getPlayerList().respawn(g.player, true);
        assertFalse(g.player.hasEffect(MobEffects.WEAKNESS));
    }

    // J33: what Jade shows on a mob, a raid mob and an MCA villager
    @Test
    void jadeTooltips() {
        TestGame g = new TestGame();
        ServerLevel overworld = g.server.overworld();
        g.run("worlddifficulty set 5");
        List<String> zombie = WailaClientRegistration.INSTANCE.buildTooltip(spawn(overworld, EntityType.ZOMBIE, 0, 0), g.player).getLines();
        assertTrue(zombie.get(zombie.size() - 1).endsWith(" 5.7"), zombie.toString());
        assertTrue(WailaClientRegistration.INSTANCE.buildTooltip(spawn(overworld, EntityType.PIG, 0, 0), g.player).getLines().isEmpty());
        List<String> flint = WailaClientRegistration.INSTANCE.buildTooltip(spawn(overworld, ModEntities.FLINTCALLER.get(), 0, 0), g.player).getLines();
        assertTrue(flint.stream().anyMatch(l -> l.startsWith("灾厄之力: ")), flint.toString());
        Entity villager = spawn(overworld, BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("mca", "female_villager")), 0, 0);
        List<String> mca = WailaClientRegistration.INSTANCE.buildTooltip(villager, g.player).getLines();
        assertTrue(mca.contains("Trait: Animal Lover") || mca.contains("Trait: Drunkard"), mca.toString());
        assertTrue(mca.contains("财富: 0.0"), mca.toString());
    }
}
