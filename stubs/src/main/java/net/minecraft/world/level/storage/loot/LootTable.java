// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable, not the real one.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// A table read from data/<ns>/loot_table/<path>.json, in a plain subset: pools with a number of rolls,
// entries minecraft:item and minecraft:alternatives (its first child whose conditions pass), one
// weighted pick among the passing entries per roll, and the condition minecraft:block_state_property (exact
// values) on pools and entries. Other conditions count as not met; functions are not applied (count 1).
public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonArray());
    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    // Every table of the data packs, by id ns:path without the loot_table/ folder and the .json suffix.
    public static Map<ResourceLocation, LootTable> loadAll(ResourceManager resources) {
        Map<ResourceLocation, LootTable> tables = new HashMap<>();
        resources.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            try (Reader r = res.openAsReader()) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                String path = file.getPath().substring("loot_table/".length(), file.getPath().length() - 5);
                tables.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path),
                        new LootTable(o.has("pools") ? o.getAsJsonArray("pools") : new JsonArray()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return tables;
    }

    // The drops of a block in the given state.
    public List<ItemStack> getRandomItems(BlockState state, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : pools) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditionsMet(pool, state)) continue;
            int n = pool.get("rolls").getAsInt();
            for (int i = 0; i < n; i++) {
                List<JsonObject> candidates = new ArrayList<>();
                int total = 0;
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject chosen = expand(e.getAsJsonObject(), state);
                    if (chosen == null) continue;
                    candidates.add(chosen);
                    total += weight(chosen);
                }
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (JsonObject c : candidates) {
                    pick -= weight(c);
                    if (pick < 0) {
                        out.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(c.get("name").getAsString()))));
                        break;
                    }
                }
            }
        }
        return out;
    }

    // The item entry that an entry stands for in this state, or null when it gives nothing.
    private static JsonObject expand(JsonObject entry, BlockState state) {
        if (!conditionsMet(entry, state)) return null;
        String type = entry.has("type") ? entry.get("type").getAsString() : "";
        if (type.equals("minecraft:item")) return entry;
        if (type.equals("minecraft:alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                JsonObject c = expand(child.getAsJsonObject(), state);
                if (c != null) return c;
            }
        }
        return null;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static boolean conditionsMet(JsonObject o, BlockState state) {
        if (!o.has("conditions")) return true;
        for (JsonElement e : o.getAsJsonArray("conditions")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("condition").getAsString().equals("minecraft:block_state_property")) return false;
            if (state == null || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(
                    ResourceLocation.parse(c.get("block").getAsString()).toString())) return false;
            if (!c.has("properties")) continue;
            for (Map.Entry<String, JsonElement> want : c.getAsJsonObject("properties").entrySet()) {
                boolean found = false;
                for (Map.Entry<Property<?>, Comparable<?>> has : state.getValues().entrySet()) {
                    if (has.getKey().getName().equals(want.getKey()) && has.getValue().toString().equals(want.getValue().getAsString())) found = true;
                }
                if (!found) return false;
            }
        }
        return true;
    }
}
