/*
 * Rebuilds a static set of tempering materials on each resource reload from the "custody" JSON
 * files whose path starts with "berserker", taking the string ids in their "materials" arrays. The
 * handler calls isMaterial to test a held item against it.
 */
package com.melnotec.lost_journey.custogy.custody.BerserkerSeal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class BerserkerTemperData extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    private static final Set<ResourceLocation> MATERIALS = new HashSet<>();

    public BerserkerTemperData() {
        super(GSON, "custody");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects,
                         ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so ids dropped from the data do not outlive a reload.
        MATERIALS.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            if (!entry.getKey().getPath().startsWith("berserker")) continue;
            JsonElement json = entry.getValue();
            if (!json.isJsonObject()) continue;
            JsonObject root = json.getAsJsonObject();
            if (!root.has("materials")) continue;
            JsonArray array = root.getAsJsonArray("materials");
            for (JsonElement elem : array) {
                // Entries that are not strings or not valid ids are skipped without stopping the
                // load.
                try {
                    MATERIALS.add(ResourceLocation.parse(elem.getAsString()));
                } catch (Exception ignored) {}
            }
        }
    }

    public static boolean isMaterial(ResourceLocation id) {
        return MATERIALS.contains(id);
    }

    public static Set<ResourceLocation> getMaterials() {
        // A read-only view that follows later reloads, not a snapshot.
        return Collections.unmodifiableSet(MATERIALS);
    }
}
