/*
 * Loads crop item ids from every JSON file under the cultivator_crops data directory on each
 * resource reload, merging the items arrays of all files into one static set. isCropItem and
 * getCropItems read that shared set, which stays empty until the first reload has been applied.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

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

/**
 * 耕种者封印作物数据加载器
 *
 * 从数据包配置文件加载作物物品列表。
 * 配置文件路径: data/<命名空间>/cultivator_crops/*.json，其中 "items" 数组列出物品ID。
 */
public class CultivatorCropData extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * 作物物品集合
     */
    private static final Set<ResourceLocation> CROP_ITEMS = new HashSet<>();

    public CultivatorCropData() {
        super(GSON, "cultivator_crops");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so that ids dropped from data packs disappear on reload; duplicates across
        // files collapse in the set.
        CROP_ITEMS.clear();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            JsonElement json = entry.getValue();
            // Files that are not JSON objects, or that lack items, add nothing.
            if (!json.isJsonObject()) continue;

            JsonObject root = json.getAsJsonObject();

            if (!root.has("items")) continue;

            JsonArray array = root.getAsJsonArray("items");
            for (JsonElement elem : array) {
                // An entry that is not a string or not a valid id is skipped on its own, and the
                // other entries are still added.
                try {
                    CROP_ITEMS.add(ResourceLocation.parse(elem.getAsString()));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 检查物品是否在作物列表中
     */
    public static boolean isCropItem(ResourceLocation id) {
        return CROP_ITEMS.contains(id);
    }

    /**
     * 获取所有作物物品（只读）
     */
    public static Set<ResourceLocation> getCropItems() {
        // A read-only view, not a copy, so it reflects later reloads.
        return Collections.unmodifiableSet(CROP_ITEMS);
    }
}
