/*
 * Drives whole raids through Raid, RaidManager and RaidTactics on a fresh TestGame server per
 * test. It covers the triggers (bad omen near a bell, a goat horn at a town centre) and the phases
 * from preparing through fighting and cooldown to finished or failed. It also checks the boss bar,
 * spawn placement, per-mob and wave-start tactics, saving on logout or shutdown with restoring on
 * login, and raid definitions loaded from data. raid and spawn build in-memory definitions, only
 * insists on a single active session, and killAll kills every tracked mob then ticks once. Tests
 * wait 61 ticks for the first wave because these raids spend 60 ticks preparing.
 */
package com.melnotec.lost_journey.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidStartEvent;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;
import com.melnotec.lost_journey.raid.mobs.Brute;
import com.melnotec.lost_journey.raid.mobs.FlamebladeAssailant;
import com.melnotec.lost_journey.raid.mobs.other.ModEntities;
import com.melnotec.lost_journey.raid.mobs.other.VillageCenterMoveGoal;
import com.mojang.serialization.JsonOps;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaidTest {
    /**
     * Filled by the two listeners registered once when the class loads, so the list is shared by
     * every test and has to be cleared in boot.
     */
    static final List<Object> EVENTS = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener((RaidStartEvent e) -> EVENTS.add(e));
        NeoForge.EVENT_BUS.addListener((RaidVictoryEvent e) -> EVENTS.add(e));
    }

    static final BlockPos O = new BlockPos(0, 0, 0);
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        game.run("time set 1000"); // past the morning that raises the world level
        // Cleared after the game boots, so indexes 0 and 1 within a test refer to that test's own
        // start and victory events.
        EVENTS.clear();
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    /**
     * Each list becomes one wave in the order given. Every raid built here shares the id, name and
     * numeric settings, with the one chosen tactic and category OTHER.
     */
    static Raiddata raid(Raiddata.RaidTactic tactic, List<Raiddata.SpawnEntry>... waves) {
        List<Raiddata.Wave> list = new ArrayList<>();
        for (List<Raiddata.SpawnEntry> w : waves) list.add(new Raiddata.Wave(w));
        return new Raiddata(ResourceLocation.parse("test:raid"), "测试袭击", list, 15, 10, 10, 20, List.of(tactic), Raiddata.RaidCategory.OTHER);
    }

    static Raiddata.SpawnEntry spawn(EntityType<?> type, int count) {
        // An empty tag means the mob gets no extra NBT.
        return spawn(type, count, new CompoundTag());
    }

    static Raiddata.SpawnEntry spawn(EntityType<?> type, int count, CompoundTag nbt) {
        return new Raiddata.SpawnEntry(BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type), count, nbt);
    }

    /**
     * Fails the test unless exactly one session is active, then returns that session.
     */
    Raid only() {
        assertEquals(1, Raid.getActiveSessions().size());
        return Raid.getActiveSessions().values().iterator().next();
    }

    List<String> chat() {
        return player.chatMessages.stream().map(c -> c.getString()).toList();
    }

    /**
     * Iterates a copy while holding the set's lock, so deaths that remove mobs from aliveMobs
     * cannot disturb the loop. The tick afterwards lets the raid notice the deaths and change
     * phase.
     */
    void killAll(Raid raid) {
        synchronized (raid.aliveMobs) {
            for (LivingEntity mob : new ArrayList<>(raid.aliveMobs)) mob.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
        }
        game.tick(1);
    }

    @Test
    void badOmenNearAMeetingPointStartsAnIllagerRaidOwnedByThePlayer() {
        player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, 6000));
        // Without a bell nearby there is no meeting point, so the omen neither starts a raid nor
        // wears off.
        game.tick(40);
        assertTrue(player.hasEffect(MobEffects.BAD_OMEN), "no village: the omen stays");
        assertTrue(Raid.getActiveSessions().isEmpty());
        game.run("place minecraft:bell 10 0 10");
        game.tick(20);
        assertFalse(player.hasEffect(MobEffects.BAD_OMEN));
        assertTrue(chat().containsAll(List.of("§c☀ §4不祥之兆触发了灾厄袭击！", "§c袭击: §e灾厄袭击 §7(难度 1)")));
        Raid raid = only();
        assertEquals(player.getUUID(), raid.getOwner());
        // The raid is centred on the player who carried the omen, not on the bell.
        assertEquals(player.blockPosition(), raid.getCenter());
        assertEquals(Raiddata.RaidCategory.ILLAGER, raid.raidType.category());
    }

    @Test
    void goatHornSummonsTheHardestRaidAtTheTownCentreAndIsUsedUp() {
        game.run("worlddifficulty set 5");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOAT_HORN));
        // With no town centre set the horn refuses to summon and is not consumed.
        player.useItem(InteractionHand.MAIN_HAND);
        game.tick(140);
        assertTrue(chat().contains("§c你没有设置城镇中心，无法召唤袭击！"));
        assertEquals(1, player.getMainHandItem().getCount(), "no raid: the horn is kept");

        BlockPos core = new BlockPos(40, 0, 0);
        // A barrel with a bell on top serves as the town-centre core, which later becomes the
        // raid's centre.
        level.placeBlock(player, core, Blocks.BARREL.defaultBlockState());
        level.placeBlock(player, core.above(), Blocks.BELL.defaultBlockState());
        // The 140-tick waits space the horn's uses apart and give the summon time to happen.
        game.tick(140);
        player.useItem(InteractionHand.MAIN_HAND);
        game.tick(140);
        // The horn picks the hardest raid, so the illager raid at difficulty 1 wins over the
        // undead raid at 0.
        assertTrue(chat().contains("§e[袭击召唤] 灾厄袭击 (难度 1)"), "difficulty 1 beats the undead raid's 0");
        assertTrue(player.getMainHandItem().isEmpty(), "the horn is used up");
        assertEquals(core, only().getCenter());
        assertEquals(player.getUUID(), only().getOwner());
    }

    @Test
    void aRaidRunsItsWavesToVictory() {
        Raid raid = RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.DEFAULT,
                List.of(spawn(EntityType.ZOMBIE, 1)), List.of(spawn(EntityType.PILLAGER, 2))), false);
        raid.setOwner(player.getUUID());
        assertTrue(chat().contains("§c========== §4袭击开始! §c=========="));
        assertInstanceOf(RaidStartEvent.class, EVENTS.get(0));
        game.tick(60);
        // At 60 ticks the raid is still preparing; the 61st tick starts wave 1 and its chat
        // announcement.
        assertEquals(Raid.Phase.PREPARING, raid.phase);
        game.tick(1);
        assertEquals(Raid.Phase.FIGHTING, raid.phase);
        assertTrue(chat().contains("§c========== §4第 1 波 §c=========="));
        assertTrue(chat().contains("§c敌人: §cZombie §e1§7"));
        assertTrue(chat().contains("§b战术: §aDefault §7- 标准战术，无特殊效果"));
        assertTrue(raid.bossEvent.isVisible());
        assertTrue(raid.bossEvent.getPlayers().contains(player));
        assertEquals("测试袭击 [Default] - 第 1 / 2 波", raid.bossEvent.getName().getString());

        killAll(raid);
        // Clearing a wave that is not the last one moves the raid to COOLDOWN and hides the boss
        // bar until the next wave.
        assertEquals(Raid.Phase.COOLDOWN, raid.phase);
        assertFalse(raid.bossEvent.isVisible());
        // The 61 ticks of cooldown let the second wave spawn, so currentWaveIndex becomes 1.
        game.tick(61);
        assertEquals(1, raid.currentWaveIndex);
        Pillager pillager = (Pillager) raid.aliveMobs.iterator().next();
        assertEquals(Items.CROSSBOW, pillager.getMainHandItem().getItem());
        assertTrue(pillager.isPersistenceRequired());
        // Each raider is tagged with its session id and marked persistent, linking it to its raid.
        assertEquals(raid.sessionId, pillager.getPersistentData().getUUID("lost_journey.raid_id"));
        assertEquals("测试袭击 [Default] - 第 2 / 2 波", raid.bossEvent.getName().getString());

        killAll(raid);
        assertEquals(Raid.Phase.FINISHED, raid.phase);
        assertTrue(chat().contains("§6Tester§e成功抵御了袭击!!"));
        // The victory event names the raid owner as its lord.
        RaidVictoryEvent victory = (RaidVictoryEvent) EVENTS.get(1);
        assertEquals(player.getUUID(), victory.getLordUUID());
    }

    @Test
    void bossBarFollowsDeathsNotPlainDamage() {
        Raid raid = RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.DEFAULT, List.of(spawn(EntityType.ZOMBIE, 2))), false);
        game.tick(62);
        List<LivingEntity> mobs = new ArrayList<>(raid.aliveMobs);
        mobs.get(0).hurt(level.damageSources().generic(), 10);
        game.tick(1);
        // Damage alone leaves the bar at 1.0 while both mobs are alive.
        assertEquals(1.0F, raid.bossEvent.getProgress(), 1e-6);
        mobs.get(1).hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
        game.tick(1);
        // After a death the bar shows remaining health over the wave's total, e.g. 13.6 / (2 ×
        // 23.6) ≈ 0.288 for a 23.6-max zombie hit for 10.
        assertEquals(mobs.get(0).getHealth() / (2 * mobs.get(0).getMaxHealth()), raid.bossEvent.getProgress(), 1e-6);
        // 200 blocks from the centre the player is out of the raid's range, so the bar loses them
        // and hides.
        player.teleportTo(level, 200, 0, 0, 0, 0);
        game.tick(1);
        assertFalse(raid.bossEvent.isVisible());
        assertTrue(raid.bossEvent.getPlayers().isEmpty());
    }

    @Test
    void wavesSpawnAroundTheTownCentreFartherAsItGrows() {
        BlockPos core = new BlockPos(0, 0, 0);
        TownCenterSavedData.get(level).setPlayerCenter(player.getUUID(), core);
        // Town-centre level 3 pushes the spawn ring outward.
        CityBuildingData.get(level).getOrCreate(player.getUUID()).setLevel("town_center", 3);
        Raid raid = RaidManager.startRaid(level, core, raid(Raiddata.RaidTactic.DEFAULT, List.of(spawn(ModEntities.BRUTE.get(), 1))), false);
        raid.setOwner(player.getUUID());
        game.tick(61);
        Brute brute = (Brute) raid.aliveMobs.iterator().next();
        // The radius is 30 + 4 × (3 − 1) = 38, measured from the middle of the centre block, with
        // one block of slack.
        assertEquals(38, Math.hypot(brute.getX() - 0.5, brute.getZ() - 0.5), 1.0, "30 + 4 per town level above 1");
        assertEquals(core, brute.getVillageCenter());
        assertTrue(brute.goalSelector.getAvailableGoals().stream().anyMatch(g -> g.getGoal() instanceof VillageCenterMoveGoal));
    }

    @Test
    void extraNbtIsLoadedBeforeTheMobIsPlaced() {
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("CalamityPower", 7);
        BlockPos center = new BlockPos(300, 5, -200);
        Raid raid = RaidManager.startRaid(level, center, raid(Raiddata.RaidTactic.DEFAULT,
                List.of(spawn(ModEntities.FLAMEBLADE_ASSAILANT.get(), 1, nbt))), false);
        game.tick(61);
        FlamebladeAssailant mob = (FlamebladeAssailant) raid.aliveMobs.iterator().next();
        assertEquals(7, mob.getCalamityPower());
        // The mob still sits on the centre block's middle, so loading the extra NBT did not move
        // it.
        assertEquals(300.5, mob.getX(), 1e-6);
        assertEquals(-199.5, mob.getZ(), 1e-6);
    }

    @Test
    void aRaidNobodyAttendsFailsAfter1000IdleTicks() {
        Raid raid = RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.DEFAULT, List.of(spawn(EntityType.PILLAGER, 1))), false);
        game.tick(61);
        Mob pillager = (Mob) raid.aliveMobs.iterator().next();
        player.teleportTo(level, 500, 0, 0, 0, 0);
        // 999 idle ticks, then one tick back in range, then 999 more: the count restarts on the
        // player's return, and only the next tick reaches 1000.
        game.tick(999);
        player.teleportTo(level, 0, 0, 0, 0, 0);
        game.tick(1);
        player.teleportTo(level, 500, 0, 0, 0, 0);
        game.tick(999);
        assertEquals(Raid.Phase.FIGHTING, raid.phase, "a player's return resets the idle count");
        game.tick(1);
        assertEquals(Raid.Phase.FAILED, raid.phase);
        assertTrue(chat().contains("§c袭击因长时间无人参与而自动失败。"));
        // A failed raid leaves its mobs alive but strips their village-centre goal.
        assertTrue(pillager.isAlive());
        assertFalse(pillager.goalSelector.getAvailableGoals().stream().anyMatch(g -> g.getGoal() instanceof VillageCenterMoveGoal));
        assertTrue(EVENTS.stream().noneMatch(e -> e instanceof RaidVictoryEvent));
    }

    @Test
    void perMobTacticsChangeTheRaiders() {
        game.run("worlddifficulty set 5");
        LivingEntity zombie = EntityType.ZOMBIE.create(level);
        // The entities here are created but never added to the level, and each tactic is applied
        // directly with difficulty 10.
        RaidTactics.applyTacticOnSpawn(zombie, Raiddata.RaidTactic.STEEL_ARRAY, level, O, null, 10);
        // A zombie's armor of 2 gains 1 + 10 / 5 = 3.
        assertEquals(2 + 3, zombie.getArmorValue(), "+1 + difficulty/5");
        RaidTactics.applyTacticOnSpawn(zombie, Raiddata.RaidTactic.STEEL_ARRAY, level, O, null, 10);
        assertEquals(5, zombie.getArmorValue(), "applied twice it does not stack");

        LivingEntity destroyer = ModEntities.GOLEM_DESTROYER.get().create(level);
        LivingEntity other = EntityType.ZOMBIE.create(level);
        RaidTactics.applyTacticOnSpawn(destroyer, Raiddata.RaidTactic.GOLEM_SLAYER, level, O, null, 10);
        RaidTactics.applyTacticOnSpawn(other, Raiddata.RaidTactic.GOLEM_SLAYER, level, O, null, 10);
        assertEquals(10 + 2 + 0.4 * 5, destroyer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), 1e-6);
        // Golem destroyers get 48000 ticks of Resistance; other mobs under the same tactic get
        // none.
        assertEquals(48000, destroyer.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration());
        assertFalse(other.hasEffect(MobEffects.DAMAGE_RESISTANCE), "only golem destroyers");

        LivingEntity fast = EntityType.ZOMBIE.create(level);
        RaidTactics.applyTacticOnSpawn(fast, Raiddata.RaidTactic.BLITZKRIEG, level, O, null, 10);
        assertEquals(1, fast.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());

        LivingEntity doomed = EntityType.ZOMBIE.create(level);
        doomed.setHealth(5);
        // ALL_OR_NOTHING sets both max and current health to 70, even though health was 5 just
        // before.
        RaidTactics.applyTacticOnSpawn(doomed, Raiddata.RaidTactic.ALL_OR_NOTHING, level, O, null, 10);
        assertEquals(70, doomed.getMaxHealth(), 1e-4);
        assertEquals(70, doomed.getHealth(), 1e-4);
        assertEquals(3 * 1.25, doomed.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(600, doomed.getEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("lost_journey:doomsday")))).getDuration());
    }

    @Test
    void waveStartTacticsBlindPlayersOrBringAWarBeast() {
        // A second, creative player in the same level shows who MIST_RAID spares.
        ServerPlayer builder = new ServerPlayer(game.server, level, "Builder");
        game.server.getPlayerList().placeNewPlayer(builder);
        builder.setGameMode(GameType.CREATIVE);
        RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.MIST_RAID, List.of(spawn(EntityType.ZOMBIE, 1))), false);
        game.tick(61);
        // 300 ticks of blindness at wave start, with one tick of slack for the tick that may
        // already have passed.
        assertEquals(300, player.getEffect(MobEffects.BLINDNESS).getDuration() + 1, 1);
        assertFalse(builder.hasEffect(MobEffects.BLINDNESS), "creative players are spared");
        // The first raid is ended so the next call to only finds a single session.
        Raid.cancelAll();

        Raid raid = RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.WAR_BEAST, List.of(spawn(EntityType.ZOMBIE, 1))), false);
        game.tick(61);
        Ravager beast = (Ravager) raid.aliveMobs.stream().filter(m -> m instanceof Ravager).findFirst().orElseThrow();
        assertEquals(100 * 1.18 * 2.5, beast.getMaxHealth(), 1e-4, "x2.5 over the world level's +18%");
        assertEquals(beast.getMaxHealth(), beast.getHealth(), 1e-4);
        // The wave's max health is the zombie's 20 × 1.18 = 23.6 plus the beast's 100 × 1.18 × 2.5
        // = 295, giving 318.6.
        assertEquals((100 + 20) * 1.18 * 2.5 - 20 * 1.18 * 1.5, raid.currentWaveMaxHealth, 1e-3, "the beast counts in the wave");
        raid.aliveMobs.stream().filter(m -> !(m instanceof Ravager)).findFirst().orElseThrow().hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
        game.tick(1);
        // The beast is tracked as a wave member, so the wave stays open while it lives.
        assertEquals(Raid.Phase.FIGHTING, raid.phase, "the beast holds the wave open");
        killAll(raid);
        assertEquals(Raid.Phase.FINISHED, raid.phase);
    }

    @Test
    void theLastLogoutSavesTheRaidAndTheNextLoginRestoresIt() {
        Raid raid = RaidManager.startRaid(level, player.blockPosition(), raid(Raiddata.RaidTactic.STEEL_ARRAY,
                List.of(spawn(EntityType.ZOMBIE, 1)), List.of(spawn(EntityType.ZOMBIE, 1))), false);
        raid.setOwner(player.getUUID());
        game.tick(61);
        LivingEntity zombie = raid.aliveMobs.iterator().next();
        // Removing the last player saves every raid into RaidSavedData and cancels the live
        // sessions.
        game.server.getPlayerList().remove(player);
        assertTrue(Raid.getActiveSessions().isEmpty(), "saved and cancelled when the last player leaves");
        assertEquals(1, RaidSavedData.get(level).getRaidEntries().size());

        ServerPlayer back = new ServerPlayer(game.server, level, "Tester");
        game.server.getPlayerList().placeNewPlayer(back);
        // Logging in again builds a new Raid object with the same session id, phase, tactic and
        // owner, still tracking the zombie. The saved entry is cleared at the same time.
        Raid restored = only();
        assertNotSame(raid, restored);
        assertEquals(raid.sessionId, restored.sessionId);
        assertEquals(Raid.Phase.FIGHTING, restored.phase);
        assertEquals(Raiddata.RaidTactic.STEEL_ARRAY, restored.selectedTactic);
        assertEquals(player.getUUID(), restored.getOwner());
        assertTrue(restored.aliveMobs.contains(zombie));
        assertTrue(RaidSavedData.get(level).getRaidEntries().isEmpty());
        // The returning player joins the boss bar only on the next tick.
        game.tick(1);
        assertTrue(restored.bossEvent.getPlayers().contains(back));
        killAll(restored);
        // Two waves were saved, so clearing the first one leads to COOLDOWN rather than FINISHED.
        assertEquals(Raid.Phase.COOLDOWN, restored.phase);
    }

    @Test
    void aStoppedServerKeepsItsRaidForTheNextStart() {
        Raid raid = RaidManager.startRaid(level, new BlockPos(5, 0, 5), raid(Raiddata.RaidTactic.BLITZKRIEG,
                List.of(spawn(EntityType.ZOMBIE, 1)), List.of(spawn(EntityType.SKELETON, 3))), false);
        raid.setOwner(player.getUUID());
        // Thirty ticks into the 60-tick preparation, the server stop saves the raid along with the
        // world.
        game.tick(30);
        game.server.stop();
        assertTrue(Raid.getActiveSessions().isEmpty());

        // A new server on the same saved world restores the raid when a player logs in.
        MinecraftServer server = new MinecraftServer(game.server.getSavedWorld());
        server.start();
        ServerPlayer back = new ServerPlayer(server, server.overworld(), "Tester");
        server.getPlayerList().placeNewPlayer(back);
        Raid restored = only();
        try {
            assertEquals(raid.sessionId, restored.sessionId);
            assertEquals("测试袭击", restored.raidType.name());
            assertEquals(2, restored.waves.size());
            assertEquals(Raid.Phase.PREPARING, restored.phase);
            // About 60 − 30 preparation ticks remain after the restore, within one tick.
            assertEquals(29, restored.cooldownTicks, 1);
            assertEquals(new BlockPos(5, 0, 5), restored.getCenter());
            // Forty ticks is more than the roughly 29 remaining, so the first wave starts.
            for (int i = 0; i < 40; i++) server.tickServer();
            assertEquals(Raid.Phase.FIGHTING, restored.phase);
        } finally {
            server.stop();
        }
    }

    @Test
    void raidDefinitionsComeFromDataWithTheirDefaults() throws Exception {
        Registry<Raiddata> registry = game.server.registryAccess().registryOrThrow(Raiddata.REGISTRY_KEY);
        Raiddata illager = registry.get(ResourceLocation.parse("lost_journey:illager_raid"));
        assertEquals(3, illager.waves().size());
        assertEquals(List.of(Raiddata.RaidTactic.DEFAULT, Raiddata.RaidTactic.STEEL_ARRAY), illager.tactics());
        assertEquals(ModEntities.WAR_MONK.get(), illager.waves().get(1).spawns().get(0).type().value());

        // Given only an id, the codec fills in the defaults: the default name, difficulty 0,
        // STEEL_ARRAY, category OTHER and one wave of 10 zombies.
        Raiddata bare = Raiddata.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"id\":\"test:bare\"}")).getOrThrow();
        assertEquals("袭击", bare.name());
        assertEquals(0, bare.difficultyLevel());
        assertEquals(List.of(Raiddata.RaidTactic.STEEL_ARRAY), bare.tactics());
        assertEquals(Raiddata.RaidCategory.OTHER, bare.category());
        assertEquals(EntityType.ZOMBIE, bare.waves().get(0).spawns().get(0).type().value());
        assertEquals(10, bare.waves().get(0).spawns().get(0).count());
        // An unknown tactic name makes the whole parse fail instead of being skipped.
        assertTrue(Raiddata.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"id\":\"t:b\",\"tactics\":[\"nuke\"]}")).result().isEmpty());
    }
}
