/*
 * Loads entity types and their values from a datapack JSON file on each resource reload and serves
 * them through static lookups. apply refills one static map, and the animal lover trait asks
 * whether a type is listed and what it is worth; unlisted types are worth 0.0.
 */
package com.melnotec.lost_journey.home.mca.villager.data;

import com.melnotec.lost_journey.lost_journey;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;

/**
 * 动物数据加载器
 * 负责从 data/lost_journey/mca/animals.json 加载动物价值配置
 */
public class AnimalData extends SimpleJsonResourceReloadListener {
    /**
     * Shared by all instances and cleared at each reload, so a reload without a valid file leaves
     * it empty.
     */
    private static final Map<EntityType<?>, Double> ANIMAL_VALUES = new HashMap<>();
    private static final Gson GSON = new Gson();

    public AnimalData() {
        // 使用 "mca" 作为 JSON 查找文件夹 (data/lost_journey/mca)
        super(GSON, "mca");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager manager, ProfilerFiller profiler) {
        ANIMAL_VALUES.clear();
        lost_journey.LOGGER.info("[AnimalData] 开始加载动物数据，data map 大小: {}", data.size());
        
        // Each JSON in an mca folder is keyed by namespace and file name without extension, so
        // only data/lost_journey/mca/animals.json is read here.
        JsonElement animalsFile = data.get(ResourceLocation.fromNamespaceAndPath("lost_journey", "animals"));
        if (animalsFile == null || !animalsFile.isJsonObject()) {
            lost_journey.LOGGER.warn("[AnimalData] 未找到 animals.json 或格式错误");
            return;
        }

        JsonObject obj = animalsFile.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            String entityId = entry.getKey();
            double value = entry.getValue().getAsDouble();
            
            // A bare key parses under minecraft, so pig and minecraft:pig map to one type and the
            // later entry wins.
            ResourceLocation id = ResourceLocation.parse(entityId);
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                ANIMAL_VALUES.put(BuiltInRegistries.ENTITY_TYPE.get(id), value);
                lost_journey.LOGGER.info("[AnimalData] 加载动物: {} = {}", entityId, value);
            } else {
                lost_journey.LOGGER.warn("[AnimalData] 未知实体: {}", entityId);
            }
        }
        lost_journey.LOGGER.info("[AnimalData] 加载完成，共 {} 种动物", ANIMAL_VALUES.size());
    }

    public static double getValue(EntityType<?> type) {
        return ANIMAL_VALUES.getOrDefault(type, 0.0);
    }

    /**
     * Unlike getValue, this separates unlisted types from types listed with 0.
     */
    public static boolean isTarget(EntityType<?> type) {
        return ANIMAL_VALUES.containsKey(type);
    }
}
