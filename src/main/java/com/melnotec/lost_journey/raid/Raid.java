/*
 * Runs one multi-wave raid against a fixed position in a server level, driven once per tick
 * through a phase machine: it counts down preparation, spawns a wave, and waits for the wave's
 * mobs to die. It then either starts the next wave after a cooldown or ends with rewards. Every
 * instance registers itself in a static session map from its constructor; tickAllSessions,
 * onEntityDeath and cancelAll work on a snapshot of that map, and scheduleCleanup removes a
 * session five seconds after it ends. Wave mobs are tracked in a synchronized set, and UUIDs of
 * mobs that vanish from it stay pending until they reappear or run out of lookups. A boss bar
 * shows remaining wave health to players within 128 blocks, and the whole state can be written to
 * NBT and rebuilt from it.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.library.event.RaidStartEvent;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;
import com.melnotec.lost_journey.lost_journey;
import com.melnotec.lost_journey.raid.mobs.other.VillageCenterMoveGoal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;

public class Raid {
    /**
     * Live sessions keyed by session id; the concurrent map lets the cleanup thread remove entries
     * while the server thread iterates over copies of its values.
     */
    private static final Map<UUID, Raid> ACTIVE_SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Not final because createFromSaved swaps in the saved id after the constructor has registered
     * a random one.
     */
    protected UUID sessionId;


    protected final ServerLevel level;
    protected final BlockPos center;
    protected final Raiddata raidType;
    protected final List<Raiddata.Wave> waves;
    /**
     * Picked once in the constructor and used for every wave; createFromSaved overwrites it only
     * when the saved name matches a tactic.
     */
    protected Raiddata.RaidTactic selectedTactic;
    /**
     * When true, every spawned wave mob gets a glowing effect with no end.
     */
    protected final boolean commanderMode;
    /**
     * Returns the live map itself, so callers see and can change the registered sessions directly.
     */
    public static Map<UUID, Raid> getActiveSessions() {
        return ACTIVE_SESSIONS;
    }

    /**
     * FAILED is reached only through the idle timeout and FINISHED only after the last wave is
     * cleared; both paths also set finished.
     */
    public enum Phase { PREPARING, FIGHTING, COOLDOWN, FAILED, FINISHED }

    /**
     * Mobs of the current wave still counted as alive; iteration and multi-step updates are
     * wrapped in synchronized(aliveMobs) because the wrapper guards only single calls.
     */
    protected final Set<LivingEntity> aliveMobs = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    protected Phase phase = Phase.PREPARING;
    protected int currentWaveIndex = 0;
    /**
     * Shared countdown: PREP_TIME before the first wave, WAVE_INTERVAL between waves.
     */
    protected int cooldownTicks = 0;
    /**
     * Once true, tick and onRaidEntityDeath do nothing, though the session stays in the map until
     * cleanup removes it.
     */
    protected boolean finished = false;

    /**
     * Counts ticks so pending entity lookups also run every 100 ticks, in any phase.
     */
    protected int checkTimer = 0;

    /**
     * Sum of the wave mobs' max health at spawn, used as the boss bar's full value; the remaining
     * total is recomputed from live health as mobs die or reappear.
     */
    protected double currentWaveMaxHealth = 0;
    protected double currentWaveRemainingHealth = 0;
    /**
     * Written only by onRaidEntityDeath and kept through save and load.
     */
    protected BlockPos lastDeathPos = null;
    protected ServerBossEvent bossEvent;
    /**
     * Wall-clock milliseconds recorded by start(), -1 before it runs.
     */
    private long startTime = -1;
    /**
     * Consecutive FIGHTING ticks with no player within 128 blocks; reset to 0 as soon as one is
     * near.
     */
    private int idleTicks = 0;
    private static final int IDLE_TIMEOUT_TICKS = 1000;
    private UUID ownerUUID;
    private static final String PERSISTENT_RAID_ID_KEY = "lost_journey.raid_id";

    /**
     * UUIDs of wave mobs that left aliveMobs without a death callback, or were not found on load,
     * with the number of lookups each has had; an id is dropped after MAX_PENDING_ATTEMPTS
     * lookups.
     */
    private final java.util.Set<UUID> pendingEntityIds = new java.util.HashSet<>();
    private final java.util.Map<UUID, Integer> pendingEntityAttempts = new java.util.HashMap<>();
    private static final int MAX_PENDING_ATTEMPTS = 100;

    /**
     * Copies the wave list, starts the preparation countdown, rolls the tactic and registers the
     * session at once, so tickAllSessions ticks it from here whether or not start() has been
     * called.
     */
    public Raid(ServerLevel level, BlockPos center, Raiddata raidType, boolean commanderMode) {
        this.sessionId = UUID.randomUUID();
        this.level = level;
        this.center = center;
        this.raidType = raidType;
        this.waves = new ArrayList<>(raidType.waves());
        this.cooldownTicks = Raiddata.PREP_TIME;
        this.selectedTactic = raidType.getRandomTactic(level.random);
        this.commanderMode = commanderMode;
        ACTIVE_SESSIONS.put(sessionId, this);
    }

    /**
     * Picks a random point on a circle around the nearest town center, with a radius that grows
     * with the owner's town_center level; without a town center the raid center is used as is. Y
     * stays that of the town center, so findSafeGroundInRadius has to find the ground later.
     */
    protected BlockPos computeSpawnCenter() {
        BlockPos townCenter = getTownCenter();
        if (townCenter == null) return center;

        // Without an owner the radius stays at the level-1 value; levels below 1 are raised to 1.
        int townLevel = 1;
        if (ownerUUID != null) {
            com.melnotec.lost_journey.home.city.CityBuildingData data = com.melnotec.lost_journey.home.city.CityBuildingData.get(level);
            com.melnotec.lost_journey.home.city.CityBuildingData.PlayerCityData pData = data.getOrCreate(ownerUUID);
            townLevel = pData.getLevel("town_center");
            if (townLevel < 1) townLevel = 1;
        }

        // Example: level 5 gives 30 + 4 * 4 = 46 blocks; level 43 gives 198, and level 44 would
        // give 202, which is capped to 200.
        int dist = 30 + (townLevel - 1) * 4;
        if (dist > 200) dist = 200;

        // Rounding puts the point within about half a block of the circle, e.g. angle 0 with dist
        // 46 gives an offset of (46, 0).
        double angle = level.random.nextDouble() * 2 * Math.PI;
        int dx = (int) Math.round(Math.cos(angle) * dist);
        int dz = (int) Math.round(Math.sin(angle) * dist);
        return townCenter.offset(dx, 0, dz);
    }

    /**
     * Only records the start time, posts RaidStartEvent and announces to every player in the
     * level; the phase machine is not touched.
     */
    public void start() {
        this.startTime = System.currentTimeMillis();
        NeoForge.EVENT_BUS.post(new RaidStartEvent(level, center, raidType));
        broadcastMessage(net.minecraft.network.chat.Component.literal("§c========== §4袭击开始! §c=========="));
    }
    public void setOwner(UUID uuid) { this.ownerUUID = uuid; }
    public UUID getOwner() { return ownerUUID; }

    /**
     * Advances one step of the phase machine per call. PREPARING and COOLDOWN each count
     * cooldownTicks down to 0 and spawn on the following call, so a countdown of n takes n + 1
     * ticks.
     */
    public void tick() {
        if (finished) return;


        // Runs in every phase so ids left pending by a load or by the last fight keep being looked
        // up.
        if (++checkTimer >= 100) {
            checkTimer = 0;
            resolvePendingEntities();
        }

        switch (phase) {
            case PREPARING -> {
                if (cooldownTicks > 0) {
                    cooldownTicks--;
                } else {
                    spawnWave(currentWaveIndex);
                    phase = Phase.FIGHTING;
                }
            }
            case FIGHTING -> {
                // 16384 is 128 squared, so only players of this level within 128 blocks of the
                // raid center count.
                boolean hasNearbyPlayer = !level.players().isEmpty()
                        && level.players().stream().anyMatch(p -> p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 16384);

                // With nobody near, the wave is frozen: pruning and the clear check are skipped
                // and only the idle counter runs, failing the raid after 1000 consecutive such
                // ticks.
                if (!hasNearbyPlayer) {
                    idleTicks++;
                    if (idleTicks >= IDLE_TIMEOUT_TICKS) {
                        broadcastMessage(net.minecraft.network.chat.Component.literal("§c袭击因长时间无人参与而自动失败。"));
                        // Strips raid markers from surviving mobs and empties the set, so those
                        // mobs remain in the world as ordinary entities.
                        convertToNormal();
                        phase = Phase.FAILED;
                        finished = true;
                        hideBossBar();
                        scheduleCleanup();
                        break;
                    }
                    hideBossBar();
                    break;
                }

                idleTicks = 0;


                // Resolving before the prune lets mobs that have reappeared since the last check
                // count toward the boss bar this tick.
                if (!pendingEntityIds.isEmpty()) {
                    resolvePendingEntities();
                }

                showBossBar();
                updateBossBarProgress();

                synchronized (aliveMobs) {
                    Set<UUID> removedIds = new HashSet<>();
                    // Drops mobs that are dead or removed from the level, remembering their UUIDs
                    // for a second look below.
                    aliveMobs.removeIf(mob -> {
                        if (!mob.isAlive() || mob.isRemoved()) {
                            removedIds.add(mob.getUUID());
                            return true;
                        }
                        return false;
                    });

                    if (!removedIds.isEmpty()) {
                        // A UUID can still map to a live entity when the level now holds a
                        // different object with that UUID; such mobs go back into the set instead
                        // of being treated as gone.
                        Iterator<UUID> it = removedIds.iterator();
                        while (it.hasNext()) {
                            UUID uuid = it.next();
                            Entity entity = level.getEntity(uuid);
                            if (entity instanceof LivingEntity living && living.isAlive()) {
                                aliveMobs.add(living);
                                it.remove();
                            }
                        }

                        // The rest are not counted as killed yet: each becomes pending with a
                        // fresh attempt count, which blocks the clear check below until the id is
                        // found or dropped.
                        for (UUID uuid : removedIds) {
                            pendingEntityIds.add(uuid);
                            pendingEntityAttempts.put(uuid, 0);
                        }
                        // Remaining health is recomputed here only when something left the set;
                        // deaths reported through onRaidEntityDeath already recompute it.
                        currentWaveRemainingHealth = aliveMobs.stream().mapToDouble(LivingEntity::getHealth).sum();
                    }
                }

                // Wait for not yet loaded raid mobs before judging the wave as cleared
                if (!pendingEntityIds.isEmpty()) {
                    // Together with the call above this makes two lookups per fighting tick, so an
                    // id that never reappears is dropped after about 50 ticks and the wave can
                    // then end.
                    resolvePendingEntities();
                    break;
                }

                // With three waves, index 2 is the last: 2 + 1 >= 3 finishes the raid, while an
                // empty set at index 0 or 1 starts the cooldown.
                if (aliveMobs.isEmpty() && currentWaveIndex + 1 >= waves.size()) {
                    phase = Phase.FINISHED;
                    finished = true;
                    // Rewards are given before cleanup is scheduled, and the session stays in the
                    // map for five more seconds with finished set.
                    calculateAndGiveRewards();
                    scheduleCleanup();
                } else if (aliveMobs.isEmpty()) {
                    phase = Phase.COOLDOWN;
                    cooldownTicks = Raiddata.WAVE_INTERVAL;
                    hideBossBar();
                }
            }
            case COOLDOWN -> {
                if (cooldownTicks > 0) {
                    cooldownTicks--;
                } else {
                    // The index advances only here, so a raid restored in COOLDOWN resumes with
                    // the wave after the saved index.
                    currentWaveIndex++;
                    spawnWave(currentWaveIndex);
                    phase = Phase.FIGHTING;
                }
            }
        }
    }

    /**
     * Replaces the tracked set with a freshly spawned wave and resets both health totals before
     * summing them again; waveIndex must be below waves.size() or the list lookup throws. The
     * steps run in this order: announce, apply the wave-start tactic, spawn each entry's mobs, add
     * any tactic entity, add the tactic's own health through the accumulator, and finally refresh
     * the boss bar.
     */
    protected void spawnWave(int waveIndex) {
        Raiddata.Wave wave = waves.get(waveIndex);
        aliveMobs.clear();
        currentWaveMaxHealth = 0;
        currentWaveRemainingHealth = 0;

        // Counts are merged by display name, so two entries of the same mob type show as one
        // total, listed in order of first appearance.
        Map<String, Integer> waveEnemies = new LinkedHashMap<>();
        for (Raiddata.SpawnEntry entry : wave.spawns()) {
            String name = entry.type().value().getDescription().getString();
            waveEnemies.merge(name, entry.count(), Integer::sum);
        }

        StringBuilder enemyList = new StringBuilder();
        for (Map.Entry<String, Integer> e : waveEnemies.entrySet()) {
            enemyList.append("§c").append(e.getKey()).append(" §e").append(e.getValue()).append("§7, ");
        }
        // Removes the trailing ", " after the last entry; with no spawns the list stays empty.
        if (enemyList.length() > 0) enemyList.setLength(enemyList.length() - 2);

        broadcastMessage(net.minecraft.network.chat.Component.literal("§c========== §4第 " + (waveIndex + 1) + " 波 §c=========="));
        broadcastMessage(net.minecraft.network.chat.Component.literal("§c敌人: " + enemyList));
        Component tacticDisplayName = net.minecraft.network.chat.Component.translatable(selectedTactic.getTranslationKey());
        String tacticDescription = getTacticDescription(selectedTactic);
        broadcastMessage(net.minecraft.network.chat.Component.literal("§b战术: §a")
                .append(tacticDisplayName)
                .append(net.minecraft.network.chat.Component.literal(" §7- " + tacticDescription)));

        BlockPos spawnCenter = computeSpawnCenter();
        // May return an extra entity, which is tracked and counted like a wave mob further down.
        net.minecraft.world.entity.LivingEntity tacticEntity = RaidTactics.applyTacticOnWaveStart(selectedTactic, level, center, spawnCenter, raidType.difficultyLevel());

        for (Raiddata.SpawnEntry entry : wave.spawns()) {
            for (int i = 0; i < entry.count(); i++) {
                // Each mob gets its own ground search around the spawn center and falls back to
                // the bare center when none is found.
                BlockPos spawnPos = findSafeGroundInRadius(spawnCenter, 5);
                if (spawnPos == null) spawnPos = spawnCenter;
                Entity entity = entry.type().value().create(level);
                if (entity instanceof LivingEntity living) {
                    // Extra NBT is loaded first, so the position, weapon and effects applied
                    // afterwards take the place of anything it set.
                    if (!entry.extraNbt().isEmpty()) {
                        living.load(entry.extraNbt());
                    }
                    living.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                    RaidTactics.applyTacticOnSpawn(living, selectedTactic, level, center, null, raidType.difficultyLevel());
                    BlockPos townCenter = getTownCenter();
                    // Both the holder interface and the illager goal get the nearest town center,
                    // so these mobs head for the town and not the raid center when a town exists.
                    if (townCenter != null && living instanceof VillageCenterMoveGoal.IVillageCenterHolder holder) holder.setVillageCenter(townCenter);
                    if (living instanceof net.minecraft.world.entity.monster.AbstractIllager illager && townCenter != null) {
                        illager.goalSelector.addGoal(10, new VillageCenterMoveGoal(illager, 1.0D, townCenter));
                    }
                    if (commanderMode) {
                        living.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false));
                    }
                    // Pillagers and vindicators always get a fresh crossbow or iron axe in the
                    // main hand, whatever their extra NBT held.
                    if (living instanceof Pillager p) p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
                    else if (living instanceof Vindicator v) v.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
                    level.addFreshEntity(living);

                    // Persistence and the session tag are set after the entity is added to the
                    // level; the tag under PERSISTENT_RAID_ID_KEY marks the mob with this
                    // session's id.
                    if (living instanceof Mob mob) mob.setPersistenceRequired();

                    living.getPersistentData().putUUID(PERSISTENT_RAID_ID_KEY, this.sessionId);
                    this.aliveMobs.add(living);
                    spawnFirework(spawnPos.getX() + 0.5, spawnPos.getY() + 3, spawnPos.getZ() + 0.5);
                    // Max health comes from the attribute and current health from the entity, so a
                    // mob spawned damaged by its NBT starts the bar below full.
                    double maxHp = living.getAttribute(Attributes.MAX_HEALTH).getValue();
                    currentWaveMaxHealth += maxHp;
                    currentWaveRemainingHealth += living.getHealth();
                }
            }
        }

        if (tacticEntity != null) {
            if (tacticEntity instanceof Mob mobEntity) {
                mobEntity.setPersistenceRequired();
            }
            tacticEntity.getPersistentData().putUUID(PERSISTENT_RAID_ID_KEY, this.sessionId);
            this.aliveMobs.add(tacticEntity);
            spawnFirework(spawnCenter.getX() + 0.5, spawnCenter.getY() + 3, spawnCenter.getZ() + 0.5);
            double maxHp = tacticEntity.getAttribute(Attributes.MAX_HEALTH).getValue();
            currentWaveMaxHealth += maxHp;
            currentWaveRemainingHealth += tacticEntity.getHealth();
        }

        // The tactic may add mobs to aliveMobs itself and reports their health through the
        // accumulator, which is added to the wave totals here.
        RaidTactics.HealthAccumulator extra = new RaidTactics.HealthAccumulator();
        RaidTactics.applyTacticOnWaveSpawn(selectedTactic, level, center, wave, raidType, null, raidType.difficultyLevel(), aliveMobs, extra);
        currentWaveMaxHealth += extra.maxHealth;
        currentWaveRemainingHealth += extra.remainingHealth;

        showBossBar();
        updateBossBarProgress();
        // Same name format as ensureBossBarExists, built from waveIndex, which tick always passes
        // as currentWaveIndex.
        String tacticDisplayStr = net.minecraft.network.chat.Component.translatable(selectedTactic.getTranslationKey()).getString();
        String bossBarName = raidType.name() + " [" + tacticDisplayStr + "] - 第 " + (waveIndex + 1) + " / " + waves.size() + " 波";
        updateBossBarName(bossBarName);
    }

    /**
     * Creates the bar lazily and hidden; after removeBossBar clears the field, the next
     * showBossBar builds a new one named after currentWaveIndex.
     */
    private void ensureBossBarExists() {
        if (bossEvent == null) {
            String tacticDisplayStr = net.minecraft.network.chat.Component.translatable(selectedTactic.getTranslationKey()).getString();
            String bossBarName = raidType.name() + " [" + tacticDisplayStr + "] - 第 " + (currentWaveIndex + 1) + " / " + waves.size() + " 波";
            bossEvent = new ServerBossEvent(net.minecraft.network.chat.Component.literal(bossBarName),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
            bossEvent.setVisible(false);
        }
    }

    /**
     * Makes the bar's viewers exactly the players within 128 blocks: it adds those near, removes
     * those who left, and hides the bar when nobody is near. Collecting into toRemove first avoids
     * changing the viewer set while iterating it.
     */
    private void showBossBar() {
        ensureBossBarExists();
        List<ServerPlayer> nearby = level.getPlayers(p1 -> p1.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 16384);
        if (nearby.isEmpty()) {
            bossEvent.setVisible(false);
            bossEvent.removeAllPlayers();
            return;
        }
        for (ServerPlayer p : nearby) bossEvent.addPlayer(p);
        List<ServerPlayer> toRemove = new ArrayList<>();
        for (ServerPlayer p : bossEvent.getPlayers()) if (!nearby.contains(p)) toRemove.add(p);
        for (ServerPlayer p : toRemove) bossEvent.removePlayer(p);
        bossEvent.setVisible(true);
    }

    private void hideBossBar() {
        if (bossEvent != null) {
            bossEvent.setVisible(false);
            bossEvent.removeAllPlayers();
        }
    }

    /**
     * Shows remaining over max health, e.g. 40 of 100 gives 0.4; skipped while the max is 0, so an
     * empty wave never divides by zero.
     */
    private void updateBossBarProgress() {
        if (bossEvent != null && currentWaveMaxHealth > 0) {
            float progress = (float) (currentWaveRemainingHealth / currentWaveMaxHealth);
            bossEvent.setProgress(progress);
        }
    }

    private void updateBossBarName(String name) {
        if (bossEvent != null) {
            bossEvent.setName(net.minecraft.network.chat.Component.literal(name));
        }
    }

    /**
     * Unlike hideBossBar it also nulls the field, so the bar is rebuilt from scratch if shown
     * again.
     */
    private void removeBossBar() {
        if (bossEvent != null) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            bossEvent = null;
        }
    }

    /**
     * For players joining mid-fight: it adds viewers within 128 blocks but does not change
     * visibility, and does nothing outside FIGHTING or before a bar exists.
     */
    public void refreshBossBarForPlayer(ServerPlayer player) {
        if (phase != Phase.FIGHTING || bossEvent == null) return;
        if (player.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 16384) {
            bossEvent.addPlayer(player);
        }
    }

    /**
     * Tries 20 random columns around the given position, each offset drawn from -radius to radius
     * - 1 (radius 5 gives -5..4), so radius must be positive. Each column is scanned from 2 below
     * to 5 above the given Y, and the block above the first solid block with two air blocks over
     * it is returned; the method returns null after all attempts fail.
     */
    protected BlockPos findSafeGroundInRadius(BlockPos center, int radius) {
        for (int attempt = 0; attempt < 20; attempt++) {
            int dx = level.random.nextInt(radius * 2) - radius;
            int dz = level.random.nextInt(radius * 2) - radius;
            BlockPos candidate = center.offset(dx, 0, dz);
            BlockPos.MutableBlockPos check = candidate.mutable();
            for (int dy = -2; dy <= 5; dy++) {
                check.setY(center.getY() + dy);
                BlockState below = level.getBlockState(check);
                if (below.isSolid() && level.getBlockState(check.above()).isAir() && level.getBlockState(check.above(2)).isAir()) {
                    return check.above().immutable();
                }
            }
        }
        return null;
    }

    /**
     * Nearest stored town center to the raid center; callers here treat null as no town.
     */
    protected BlockPos getTownCenter() {
        com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData data =
                com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData.get(level);
        return data.findNearest(center);
    }

    /**
     * Runs only on the idle failure path; persistence and the session tag set at spawn stay on the
     * mobs.
     */
    protected void convertToNormal() {
        synchronized (aliveMobs) {
            for (LivingEntity mob : aliveMobs) {
                if (mob.isAlive()) {
                    mob.removeEffect(MobEffects.GLOWING);
                    if (mob instanceof Mob mobEntity) {
                        mobEntity.goalSelector.removeAllGoals(goal -> goal instanceof VillageCenterMoveGoal);
                    }
                }
            }
            aliveMobs.clear();
        }
    }

    /**
     * Sends to every player in the level, not only those near the raid.
     */
    protected void broadcastMessage(Component msg) {
        level.players().forEach(p -> p.sendSystemMessage(msg));
    }

    protected void spawnFirework(double x, double y, double z) {
        FireworkRocketEntity firework = new FireworkRocketEntity(level, x, y, z, new ItemStack(Items.FIREWORK_ROCKET));
        firework.setDeltaMovement(0, 0.2, 0);
        level.addFreshEntity(firework);
    }

    /**
     * Announces the owner's name only while the owner is online and calls the commander seal
     * handler for every player within 128 blocks. RaidVictoryEvent is posted whenever an owner is
     * set, online or not.
     */
    protected void calculateAndGiveRewards() {
        if (ownerUUID != null) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUUID);
            if (owner != null) {
                Component msg = Component.literal("§6" + owner.getName().getString() + "§e成功抵御了袭击!!");
                level.players().forEach(p -> p.sendSystemMessage(msg));
            }
        }


        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 16384) {
                com.melnotec.lost_journey.custogy.custody.CommanderSeal.CommanderSealHandler.onRaidVictory(p);
            }
        }

        if (ownerUUID != null) {
            NeoForge.EVENT_BUS.post(
                    new RaidVictoryEvent(level, center, raidType, ownerUUID)
            );
        }
    }

    /**
     * Waits five seconds on a new thread before taking the bar down and unregistering the session;
     * an interrupt just ends the wait early.
     */
    protected void scheduleCleanup() {
        new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {}
            removeBossBar();
            ACTIVE_SESSIONS.remove(sessionId);
        }).start();
    }

    public boolean isFinished() { return finished; }
    public ServerLevel getLevel() { return level; }
    public BlockPos getCenter() { return center; }

    /**
     * Each call spends one attempt on every pending id, re-adding ids now alive in the level and
     * dropping those that reached MAX_PENDING_ATTEMPTS. Remaining wave health is recomputed only
     * when something was found.
     */
    protected void resolvePendingEntities() {
        if (pendingEntityIds.isEmpty()) return;
        boolean foundAny = false;
        Iterator<UUID> it = pendingEntityIds.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            int attempts = pendingEntityAttempts.getOrDefault(id, 0);
            if (attempts >= MAX_PENDING_ATTEMPTS) {
                it.remove();
                pendingEntityAttempts.remove(id);
                continue;
            }
            pendingEntityAttempts.put(id, attempts + 1);
            Entity e = level.getEntity(id);
            if (e instanceof LivingEntity living && living.isAlive()) {
                synchronized (aliveMobs) {
                    aliveMobs.add(living);
                }
                it.remove();
                pendingEntityAttempts.remove(id);
                foundAny = true;
            }
        }
        if (foundAny) {
            synchronized (aliveMobs) {
                currentWaveRemainingHealth = aliveMobs.stream().mapToDouble(LivingEntity::getHealth).sum();
            }
        }
    }


    /**
     * Writes the raid's state as a compound tag that createFromSaved reads back; the boss bar and
     * the pending attempt counts are not included.
     */
    public net.minecraft.nbt.CompoundTag saveToNBT() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putUUID("sessionId", this.sessionId);
        // The dimension is written for whoever stores the tag; createFromSaved uses the level
        // passed to it.
        tag.putString("dimension", this.level.dimension().location().toString());
        tag.putIntArray("center", new int[]{center.getX(), center.getY(), center.getZ()});

        // If encoding fails, no raidData key is written, and loading has to fall back to a
        // raidType registry id.
        Raiddata.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, this.raidType)
                .result().ifPresent(encoded -> tag.put("raidData", encoded));

        tag.putInt("currentWaveIndex", this.currentWaveIndex);
        tag.putString("phase", this.phase.name());
        tag.putInt("cooldownTicks", this.cooldownTicks);
        tag.putString("tactic", this.selectedTactic.name());
        tag.putBoolean("commanderMode", this.commanderMode);

        if (this.ownerUUID != null) tag.putUUID("ownerUUID", this.ownerUUID);
        tag.putDouble("currentWaveMaxHealth", this.currentWaveMaxHealth);
        tag.putDouble("currentWaveRemainingHealth", this.currentWaveRemainingHealth);
        if (this.lastDeathPos != null) tag.putIntArray("lastDeathPos", new int[]{lastDeathPos.getX(), lastDeathPos.getY(), lastDeathPos.getZ()});
        tag.putLong("startTime", this.startTime);
        tag.putInt("idleTicks", this.idleTicks);

        net.minecraft.nbt.ListTag entityList = new net.minecraft.nbt.ListTag();
        synchronized (aliveMobs) {
            for (LivingEntity entity : aliveMobs) {
                if (entity != null && entity.isAlive()) {
                    net.minecraft.nbt.CompoundTag entityTag = new net.minecraft.nbt.CompoundTag();
                    entityTag.putUUID("uuid", entity.getUUID());
                    entityList.add(entityTag);
                }
            }
        }


        // Pending ids go into the same list as live mobs, so on load they are looked up again like
        // any other entry.
        for (UUID pendingId : pendingEntityIds) {
            net.minecraft.nbt.CompoundTag entityTag = new net.minecraft.nbt.CompoundTag();
            entityTag.putUUID("uuid", pendingId);
            entityList.add(entityTag);
        }
        tag.put("entities", entityList);

        return tag;
    }


    /**
     * Rebuilds a raid from saveToNBT output and registers it under its saved session id. It
     * returns null when the raid data cannot be recovered or any read throws, for example on an
     * empty center array or an unknown phase name. Entities already in the level are tracked at
     * once and the rest become pending; no start event is posted, and the boss bar appears on the
     * next fighting tick with players near.
     */
    public static Raid createFromSaved(ServerLevel level, net.minecraft.nbt.CompoundTag tag) {
        try {
            UUID sessionId = tag.getUUID("sessionId");
            int[] centerArr = tag.getIntArray("center");
            BlockPos center = new BlockPos(centerArr[0], centerArr[1], centerArr[2]);

            Raiddata raidType = null;

            if (tag.contains("raidData")) {
                raidType = Raiddata.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, tag.get("raidData"))
                        .result().orElse(null);
            }

            // A plain registry id under raidType, which saveToNBT does not write, is the fallback
            // when no raidData could be decoded.
            if (raidType == null && tag.contains("raidType")) {
                ResourceLocation raidTypeId = ResourceLocation.parse(tag.getString("raidType"));
                Registry<Raiddata> registry = level.getServer().registryAccess().registry(Raiddata.REGISTRY_KEY).orElse(null);
                if (registry != null) raidType = registry.get(raidTypeId);
            }

            if (raidType == null) {
                lost_journey.LOGGER.warn("无法恢复袭击: 反序列化 Raiddata 失败");
                return null;
            }

            boolean commanderMode = tag.getBoolean("commanderMode");
            // The constructor registers a random id, which is swapped here for the saved one so
            // the map holds a single entry for this raid.
            Raid raid = new Raid(level, center, raidType, commanderMode);
            ACTIVE_SESSIONS.remove(raid.sessionId);
            raid.sessionId = sessionId;
            ACTIVE_SESSIONS.put(sessionId, raid);

            raid.currentWaveIndex = tag.getInt("currentWaveIndex");
            raid.phase = Phase.valueOf(tag.getString("phase"));
            // Replaces the PREP_TIME set by the constructor so a countdown resumes where it
            // stopped.
            raid.cooldownTicks = tag.getInt("cooldownTicks");

            String tacticName = tag.getString("tactic");
            for (Raiddata.RaidTactic t : Raiddata.RaidTactic.values()) {
                if (t.name().equals(tacticName)) {
                    raid.selectedTactic = t;
                    break;
                }
            }

            if (tag.contains("ownerUUID")) raid.setOwner(tag.getUUID("ownerUUID"));
            raid.currentWaveMaxHealth = tag.getDouble("currentWaveMaxHealth");
            raid.currentWaveRemainingHealth = tag.getDouble("currentWaveRemainingHealth");
            if (tag.contains("lastDeathPos")) {
                int[] deathArr = tag.getIntArray("lastDeathPos");
                raid.lastDeathPos = new BlockPos(deathArr[0], deathArr[1], deathArr[2]);
            }
            raid.startTime = tag.getLong("startTime");
            // The idle counter restarts, so a loaded raid always gets the full timeout again.
            raid.idleTicks = 0;

            if (tag.contains("entities", net.minecraft.nbt.Tag.TAG_LIST)) {
                net.minecraft.nbt.ListTag entityList = tag.getList("entities", net.minecraft.nbt.Tag.TAG_COMPOUND);
                for (int i = 0; i < entityList.size(); i++) {
                    net.minecraft.nbt.CompoundTag entityTag = entityList.getCompound(i);
                    UUID entityId = entityTag.getUUID("uuid");
                    Entity entity = level.getEntity(entityId);
                    if (entity instanceof LivingEntity living && living.isAlive()) {
                        raid.aliveMobs.add(living);
                    } else {
                        // not loaded yet, looked up again on later ticks
                        raid.pendingEntityIds.add(entityId);
                    }
                }
            }

            lost_journey.LOGGER.info("恢复袭击: {} | 波次 {}/{} | 阶段 {} | 已恢复 {} 实体, {} 待加载",
                    raidType.name(), raid.currentWaveIndex + 1, raid.waves.size(), raid.phase,
                    raid.aliveMobs.size(), raid.pendingEntityIds.size());
            return raid;

        } catch (Exception e) {
            lost_journey.LOGGER.error("恢复袭击时出错: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Ticks a snapshot of the sessions so sessions registered or removed during the pass do not
     * disturb it.
     */
    public static void tickAllSessions() {
        new ArrayList<>(ACTIVE_SESSIONS.values()).forEach(Raid::tick);
    }

    /**
     * Hides every bar and marks every session finished before clearing the map; no failure
     * message, event or mob conversion happens.
     */
    public static void cancelAll() {
        new ArrayList<>(ACTIVE_SESSIONS.values()).forEach(s -> {
            s.removeBossBar();
            s.finished = true;
        });
        ACTIVE_SESSIONS.clear();
    }

    /**
     * Every session receives every death, and each acts only on entities in its own set.
     */
    public static void onEntityDeath(LivingEntity entity) {
        new ArrayList<>(ACTIVE_SESSIONS.values()).forEach(s -> {
            s.onRaidEntityDeath(entity);
        });
    }

    protected void onRaidEntityDeath(LivingEntity entity) {
        if (finished || phase == Phase.FAILED) return;

        // Set after the finished check but before the membership check, so it records any death
        // reported while the raid runs, raid mob or not.
        this.lastDeathPos = entity.blockPosition();

        synchronized (aliveMobs) {

            if (aliveMobs.remove(entity)) {
                currentWaveRemainingHealth = aliveMobs.stream().mapToDouble(LivingEntity::getHealth).sum();
            }
        }
    }

    /**
     * Exhaustive switch over the tactic enum with no default, so a new tactic constant needs a
     * case here to compile.
     */
    protected String getTacticDescription(Raiddata.RaidTactic tactic) {
        return switch (tactic) {
            case DEFAULT -> "标准战术，无特殊效果";
            case STEEL_ARRAY -> "袭击生物获得额外护甲";
            case MIST_RAID -> "波次开始时使参与袭击玩家失明";
            case GOLEM_SLAYER -> "傀儡破坏者获得额外的攻击和抗性提升效果";
            case BLITZKRIEG -> "袭击生物获得20分钟速度II";
            case ALL_OR_NOTHING -> "生物获得大量生命和攻击加成，30秒后迎接末日审判";
            case WAR_BEAST -> "每波召唤一只强化劫掠兽";
        };
    }
}
