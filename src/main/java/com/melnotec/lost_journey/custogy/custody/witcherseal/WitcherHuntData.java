/*
 * Loads datapack JSON files from the custody resource folder and keeps, in two static collections,
 * the entity ids that count as witcher hunt targets and their bounty values. Each reload clears
 * both collections and refills them only from files whose path starts with "witcher" and which
 * have a "targets" object mapping entity id strings to integers. The static getters read these
 * collections, so their results follow the last reload.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class WitcherHuntData extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Map<ResourceLocation, Integer> BOUNTY_VALUES = new HashMap<>();
    private static final List<ResourceLocation> HUNT_TARGETS = new ArrayList<>();

    public WitcherHuntData() {
        // "custody" is the folder scanned in every namespace, e.g.
        // data/<namespace>/custody/witcher_hunts.json.
        super(GSON, "custody");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        // Clearing first means targets removed from the datapacks disappear on reload instead of
        // piling up.
        BOUNTY_VALUES.clear();
        HUNT_TARGETS.clear();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            // The check runs on the file path relative to the folder, so only files named like
            // witcher*.json in its top level, or in a subfolder starting with "witcher", are read.
            if (!entry.getKey().getPath().startsWith("witcher")) continue;
            JsonElement json = entry.getValue();
            if (!json.isJsonObject()) continue;

            JsonObject root = json.getAsJsonObject();
            if (!root.has("targets")) continue;

            JsonObject targetsObj = root.getAsJsonObject("targets");
            for (Map.Entry<String, JsonElement> targetEntry : targetsObj.entrySet()) {
                // An id string that won't parse or a value that isn't a number skips only that
                // entry; the rest of the file still loads.
                try {
                    ResourceLocation id = ResourceLocation.parse(targetEntry.getKey());
                    int value = targetEntry.getValue().getAsInt();
                    BOUNTY_VALUES.put(id, value);
                    // A repeated id overwrites its bounty in the map and is added to the list
                    // again.
                    HUNT_TARGETS.add(id);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static int getBounty(ResourceLocation entityId) {
        // Entities not listed in any file still count for a bounty of 1.
        return BOUNTY_VALUES.getOrDefault(entityId, 1);
    }

    public static List<ResourceLocation> getTargets() {
        // The view is read-only but live, so a later reload changes what a caller already holding
        // it sees.
        return Collections.unmodifiableList(HUNT_TARGETS);
    }

    public static Map<ResourceLocation, Integer> getAllBounties() {
        return Collections.unmodifiableMap(BOUNTY_VALUES);
    }

    public static boolean isTarget(ResourceLocation entityId) {
        return BOUNTY_VALUES.containsKey(entityId);
    }
}
