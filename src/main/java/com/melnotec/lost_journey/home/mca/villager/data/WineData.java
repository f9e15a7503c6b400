/*
 * Loads item values from a datapack JSON file on each resource reload and serves them through
 * static lookups keyed by item. It reads the same mca folder as AnimalData but picks its own file.
 * The drunkard trait uses isWine to find frames and getValue to pay wealth; unlisted items read as
 * 0.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 酒类数据加载器
 * 负责从 data/lost_journey/mca/wines.json 加载酒类配置
 */
public class WineData extends SimpleJsonResourceReloadListener {
    /**
     * Keyed by Item alone, so any stack of a listed item matches regardless of count or other
     * stack data; cleared at each reload.
     */
    private static final Map<Item, Integer> WINE_VALUES = new HashMap<>();
    private static final Gson GSON = new Gson();

    public WineData() {
        super(GSON, "mca");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager manager, ProfilerFiller profiler) {
        WINE_VALUES.clear();
        lost_journey.LOGGER.info("[WineData] 开始加载酒类数据，data map 大小: {}", data.size());
        
        // Resolves to data/lost_journey/mca/wines.json; without it the map stays empty and no
        // stack counts as wine.
        JsonElement winesFile = data.get(ResourceLocation.fromNamespaceAndPath("lost_journey", "wines"));
        if (winesFile == null || !winesFile.isJsonObject()) {
            lost_journey.LOGGER.warn("[WineData] 未找到 wines.json 或格式错误");
            return;
        }

        JsonObject obj = winesFile.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            String itemId = entry.getKey();
            // A value Gson cannot read as an int throws here, ending the loop with only the
            // earlier entries loaded.
            int value = entry.getValue().getAsInt();
            
            ResourceLocation id = ResourceLocation.parse(itemId);
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                lost_journey.LOGGER.warn("[WineData] 未知物品: {}", itemId);
                continue;
            }
            
            Item item = BuiltInRegistries.ITEM.get(id);
            WINE_VALUES.put(item, value);
            lost_journey.LOGGER.info("[WineData] 加载酒类: {} = {}", itemId, value);
        }
        lost_journey.LOGGER.info("[WineData] 加载完成，共 {} 种酒类", WINE_VALUES.size());
    }

    public static int getValue(ItemStack stack) {
        return WINE_VALUES.getOrDefault(stack.getItem(), 0);
    }

    public static boolean isWine(ItemStack stack) {
        return WINE_VALUES.containsKey(stack.getItem());
    }
}
