/*
 * Reload listener that reads JSON files from the lost_journey/difficult data folder and builds a
 * static map from entity type id to a fixed difficulty level. Each file may hold a "mobs" object
 * of id-to-integer entries; apply rebuilds the map on every data reload, and getFixedLevel is what
 * the spawn handler queries.
 */
package com.melnotec.lost_journey.library.WorldDifficulty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class FixedMobData extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    private static final Map<ResourceLocation, Integer> MOB_LEVELS = new HashMap<>();

    public FixedMobData() {
        super(GSON, "lost_journey/difficult");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects,
                         ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so entries removed from data packs do not survive a reload; when two files
        // name the same mob, whichever is applied last wins.
        MOB_LEVELS.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            JsonElement json = entry.getValue();
            if (!json.isJsonObject()) continue;
            JsonObject root = json.getAsJsonObject();
            if (!root.has("mobs")) continue;
            JsonObject mobs = root.getAsJsonObject("mobs");
            for (Map.Entry<String, JsonElement> mobEntry : mobs.entrySet()) {
                try {
                    ResourceLocation id = ResourceLocation.parse(mobEntry.getKey());
                    int level = mobEntry.getValue().getAsInt();
                    // Negative values are stored as 0, which the spawn handler treats as no
                    // scaling; an unparsable id or non-integer value is skipped without stopping
                    // the rest.
                    MOB_LEVELS.put(id, Math.max(0, level));
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * 查询某个生物的固定等级
     * @return 固定等级值，-1表示未配置
     */
    public static int getFixedLevel(ResourceLocation entityId) {
        Integer level = MOB_LEVELS.get(entityId);
        return level != null ? level : -1;
    }

    public static Map<ResourceLocation, Integer> getMobLevels() {
        return Collections.unmodifiableMap(MOB_LEVELS);
    }
}
