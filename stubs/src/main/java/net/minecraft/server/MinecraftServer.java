// Stand-in for the host class net.minecraft.server.MinecraftServer, not the real one.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

// The integrated server, in process: three levels, a player list, game rules, a tick counter and a task queue.
public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final SavedWorld world;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private RegistryAccess.Frozen registryAccess;
    private ResourceManager resourceManager;
    private Commands commands;
    private int tickCount;
    private boolean running;

    public MinecraftServer() {
        this(new SavedWorld());
    }

    // Starts on the saved data that an earlier server wrote when it stopped (a restart of the same world).
    public MinecraftServer(SavedWorld world) {
        this.world = world;
    }

    // Game order: registries, commands (RegisterCommandsEvent), reload listeners (AddReloadListenerEvent),
    // tags, then the levels (LevelEvent.Load each), ServerStartingEvent, ServerStartedEvent.
    public void start() {
        resourceManager = new ResourceManager("data");
        registryAccess = RegistryDataLoader.load(resourceManager);
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registryAccess));
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(resourceManager);
        bindTags(resourceManager, registryAccess);
        lootTables = net.minecraft.world.level.storage.loot.LootTable.loadAll(resourceManager);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(this, key, world.data.computeIfAbsent(key, k -> new HashMap<>()));
            levels.put(key, level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        LOGGER.info("Stand-in server started");
    }

    // One tick: ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post, then the queued tasks
    // (the game runs them while it waits for the next tick).
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runPendingTasks();
    }

    // The game runs a task when it is due or when there is spare time before the next tick; this
    // server always has spare time, so every queued task (and any task those queue) runs now.
    public void runPendingTasks() {
        TickTask task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // ServerStoppingEvent, players leave (PlayerLoggedOutEvent), saved data is written, levels unload.
    public void stop() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
    }

    public void tell(TickTask task) {
        tasks.add(task);
    }

    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public SavedWorld getSavedWorld() { return world; }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    // Tags: data/<ns>/tags/<registry path>/<tag>.json from every pack, merged ("replace" drops what lower
    // packs gave), "#tag" entries resolved, then bound into the registry. A tag with a missing required
    // entry is not bound, as in the game.
    private static void bindTags(ResourceManager resources, RegistryAccess access) {
        Set<Registry<?>> all = new LinkedHashSet<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        access.registries().forEach(all::add);
        for (Registry<?> registry : all) if (registry instanceof MappedRegistry<?> mapped) bindTags(resources, mapped);
    }

    private static <T> void bindTags(ResourceManager resources, MappedRegistry<T> registry) {
        ResourceLocation key = registry.key().location();
        String dir = "tags/" + (key.getNamespace().equals("minecraft") ? key.getPath() : key.getNamespace() + "/" + key.getPath());
        Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
        resources.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(dir.length() + 1, path.length() - 5));
            List<JsonElement> entries = new ArrayList<>();
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    json.getAsJsonArray("values").forEach(entries::add);
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag {} from {}", tag, resource.sourcePackId(), e);
                }
            }
            raw.put(tag, entries);
        });
        Map<ResourceLocation, Set<T>> resolved = new HashMap<>();
        for (ResourceLocation tag : raw.keySet()) {
            Set<T> values = resolveTag(tag, raw, registry, resolved, new HashSet<>());
            if (values != null) registry.bindTag(TagKey.create(registry.key(), tag), values);
        }
    }

    private static <T> Set<T> resolveTag(ResourceLocation tag, Map<ResourceLocation, List<JsonElement>> raw, MappedRegistry<T> registry,
                                         Map<ResourceLocation, Set<T>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(tag)) return resolved.get(tag);
        if (!raw.containsKey(tag) || !visiting.add(tag)) return null;
        Set<T> values = new LinkedHashSet<>();
        for (JsonElement entry : raw.get(tag)) {
            boolean required = true;
            String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (entry.isJsonObject() && entry.getAsJsonObject().has("required")) required = entry.getAsJsonObject().get("required").getAsBoolean();
            Set<T> part;
            if (id.startsWith("#")) {
                part = resolveTag(ResourceLocation.parse(id.substring(1)), raw, registry, resolved, visiting);
            } else {
                ResourceLocation rl = ResourceLocation.parse(id);
                part = registry.containsKey(rl) ? Set.of(registry.get(rl)) : null;
            }
            if (part != null) values.addAll(part);
            else if (required) {
                LOGGER.error("Tag {} of {} not loaded: missing reference {}", tag, registry.key().location(), id);
                values = null;
                break;
            }
        }
        visiting.remove(tag);
        resolved.put(tag, values);
        return values;
    }

    // What a stopped server leaves behind: each level's saved data as tags, by data name.
    public static final class SavedWorld {
        final Map<ResourceKey<Level>, Map<String, CompoundTag>> data = new HashMap<>();
    }

    // Loot tables (data/<ns>/loot_table/**.json), read at start as the game's reloadable registries are.
    private Map<ResourceLocation, net.minecraft.world.level.storage.loot.LootTable> lootTables = Map.of();

    public net.minecraft.world.level.storage.loot.LootTable getLootTable(ResourceLocation id) {
        return lootTables.getOrDefault(id, net.minecraft.world.level.storage.loot.LootTable.EMPTY);
    }
}
