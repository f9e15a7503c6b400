/*
 * Loads per-item casting values from data-pack JSON in each namespace's custody folder and serves
 * them through static lookups. On every reload, apply empties the shared map and refills it from
 * files whose path starts with "smith". Each such file supplies a "materials" array of objects
 * holding "item" and "value". The map is static, so every reader sees the latest reload.
 */
package com.melnotec.lost_journey.custogy.custody.SmithSeal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * 铸铁值数据管理器
 * 通过 JSON 配置文件定义各物品的铸铁值
 * 路径: data/<命名空间>/custody/ 下以 smith 开头的 JSON 文件
 */
public class SmithCastingData extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    private static final Map<ResourceLocation, Integer> CASTING_VALUES = new HashMap<>();

    public SmithCastingData() {
        // The folder name passed to the parent decides which JSON files reach apply. They arrive
        // keyed by namespace and by path without its extension.
        super(GSON, "custody");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first drops values from removed files. When an item is listed twice, the later
        // put wins, and which one is later follows the map's iteration order.
        CASTING_VALUES.clear();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            if (!entry.getKey().getPath().startsWith("smith")) continue;

            JsonElement element = entry.getValue();
            if (!element.isJsonObject()) continue;

            JsonObject json = element.getAsJsonObject();
            if (!json.has("materials")) continue;

            JsonArray materials = json.getAsJsonArray("materials");
            for (JsonElement materialElement : materials) {
                if (!materialElement.isJsonObject()) continue;

                JsonObject materialJson = materialElement.getAsJsonObject();
                if (materialJson.has("item") && materialJson.has("value")) {
                    // A malformed item id or a non-integer value skips only that entry; the rest
                    // of the file still loads.
                    try {
                        ResourceLocation itemId = ResourceLocation.parse(materialJson.get("item").getAsString());
                        int value = materialJson.get("value").getAsInt();
                        CASTING_VALUES.put(itemId, value);
                    } catch (Exception e) {
                        // 忽略无效条目
                    }
                }
            }
        }
    }

    /**
     * 获取物品的铸铁值
     */
    public static int getValue(ResourceLocation itemId) {
        // Items with no entry count as 0.
        return CASTING_VALUES.getOrDefault(itemId, 0);
    }

    /**
     * 获取所有铸铁值数据（只读）
     */
    public static Map<ResourceLocation, Integer> getAllValues() {
        // The view is read-only but live, so it reflects later reloads.
        return Collections.unmodifiableMap(CASTING_VALUES);
    }
}
