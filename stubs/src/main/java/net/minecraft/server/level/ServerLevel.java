// Stand-in for the host class net.minecraft.server.level.ServerLevel, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData, server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    // A placed bell becomes a village meeting point (the only point-of-interest type here), as in the game.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean wasBell = getBlockState(pos).is(Blocks.BELL);
        if (!super.setBlock(pos, state, flags)) return false;
        if (wasBell && !state.is(Blocks.BELL)) poiManager.remove(pos);
        if (!wasBell && state.is(Blocks.BELL)) {
            poiManager.add(pos, BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolderOrThrow(PoiTypes.MEETING));
        }
        return true;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players) if (filter.test(p)) out.add(p);
        return out;
    }

    // Nobody watches particles here; the count of players near enough to see them is returned.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int seen = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) < 32 * 32) seen++;
        return seen;
    }

    // Stand-in hook for an entity placing a block (BlockItem.place in the game): the block is set, then
    // BlockEvent.EntityPlaceEvent is posted; a cancelled event puts the old block back.
    public boolean placeBlock(Entity placer, BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (!setBlock(pos, state, 11)) return false;
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(this, pos.immutable(), state, getBlockState(pos.below()), placer);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            setBlock(pos, old, 3);
            return false;
        }
        return true;
    }

    // Stand-in hook for a player breaking a block (ServerPlayerGameMode.destroyBlock in the game):
    // BlockEvent.BreakEvent first; unless cancelled the block goes, dropping its items unless creative.
    public boolean destroyBlockBy(ServerPlayer player, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos.immutable(), state, player)).isCanceled()) return false;
        return destroyBlock(pos, !player.isCreative(), player);
    }

    // Joins the player's entity to the level (EntityJoinLevelEvent) and the level's player list.
    public void addNewPlayer(ServerPlayer player) {
        if (addFreshEntity(player)) players.add(player);
    }

    // Takes the player out of this level (logout, death respawn or dimension change).
    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        removeEntity(player);
    }

    // One game tick: time, random block ticks, then each entity (EntityTickEvent.Pre, tick, Post).
    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed > 0) {
            for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(blocks().entrySet())) {
                // A 16x16x16 section gets `speed` random picks per tick, so each block has speed/4096.
                if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < speed
                        && getBlockState(e.getKey()) == e.getValue()) {
                    e.getValue().randomTick(this, e.getKey(), random);
                }
            }
        }
        for (Entity entity : liveEntities()) {
            if (entity.isRemoved() || entity.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved() || entity.level() != this) {
                if (entity instanceof ServerPlayer p) players.remove(p);
                removeEntity(entity);
            }
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
