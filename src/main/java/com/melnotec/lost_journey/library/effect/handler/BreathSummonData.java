/*
 * Loads the entity IDs that death breath summons from every JSON file in the breath_summon data
 * folder, rebuilding them on each data reload. The reload step fills one shared static list with
 * the union of all files' entities arrays. It skips non-object files, files without the array and
 * entries that fail to parse, and drops duplicates. Readers take the whole list or a random pick,
 * with a zombie as the fallback when the list is empty.
 */
package com.melnotec.lost_journey.library.effect.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class BreathSummonData extends SimpleJsonResourceReloadListener {
    
    private static final Gson GSON = new GsonBuilder().create();
    private static final List<ResourceLocation> ENTITIES = new ArrayList<>();
    
    public BreathSummonData() {
        super(GSON, "breath_summon");
    }
    
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Cleared first so IDs from an earlier reload do not carry over into this one.
        ENTITIES.clear();
        
        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            JsonElement jsonElement = entry.getValue();
            if (!jsonElement.isJsonObject()) continue;
            
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (!jsonObject.has("entities")) continue;
            
            JsonArray entitiesArray = jsonObject.getAsJsonArray("entities");
            for (JsonElement element : entitiesArray) {
                try {
                    ResourceLocation entityId = ResourceLocation.parse(element.getAsString());
                    // A linear scan that keeps first-seen order and only one copy of each ID
                    // across all files.
                    if (!ENTITIES.contains(entityId)) {
                        ENTITIES.add(entityId);
                    }
                } catch (Exception e) {
                    // 忽略无效的实体 ID
                }
            }
        }
    }
    
    public static List<ResourceLocation> getEntities() {
        return Collections.unmodifiableList(ENTITIES);
    }
    
    public static ResourceLocation getRandomEntity() {
        if (ENTITIES.isEmpty()) {
            return ResourceLocation.parse("minecraft:zombie");
        }
        // Math.random is in [0, 1), so the index is in 0..size−1; with 3 IDs, 0.7 × 3 = 2.1 picks
        // index 2.
        return ENTITIES.get((int) (Math.random() * ENTITIES.size()));
    }
}
