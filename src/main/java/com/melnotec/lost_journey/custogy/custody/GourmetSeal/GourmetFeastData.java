/*
 * Reload listener that gathers dish item ids from the "dishes" arrays of JSON files into one
 * static list, rebuilt on each data reload. The list is exposed read-only, and a helper maps an id
 * to a name. GourmetSealHandler registers the loader and draws feasts from the list.
 */
package com.melnotec.lost_journey.custogy.custody.GourmetSeal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Items;

/**
 * 美食家封印物的食谱大餐数据加载器。
 *
 * 每次服务器重载时扫描 custody 目录下的 json 文件，
 * 收集其 "dishes" 数组中的所有食谱物品 ID。每次生成大餐时随机抽取 5 道。
 */
public class GourmetFeastData extends SimpleJsonResourceReloadListener {

    /**
     * Plain Gson instance passed to the parent listener to parse the JSON files.
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Shared static state written only by apply. Ids are not deduplicated, so an id listed in two
     * files appears twice.
     */
    private static final List<ResourceLocation> DISH_IDS = new ArrayList<>();

    public GourmetFeastData() {
        // Reads every JSON file under the "custody" folder of each data namespace. Files that are
        // not objects, or that have no "dishes" array, are skipped.
        super(GSON, "custody");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        // Clearing first stops dishes from removed or edited files from surviving a reload.
        DISH_IDS.clear();
        for (var entry : objects.entrySet()) {
            var json = entry.getValue();
            if (!json.isJsonObject()) continue;

            var root = json.getAsJsonObject();
            if (!root.has("dishes") || !root.get("dishes").isJsonArray()) continue;

            var array = root.getAsJsonArray("dishes");
            for (var elem : array) {
                try {
                    // getAsString throws on objects and arrays, and parse throws on invalid ids
                    // such as ones with uppercase letters; the catch skips that element only.
                    ResourceLocation id = ResourceLocation.parse(elem.getAsString());
                    DISH_IDS.add(id);
                } catch (Exception ignored) {
                    // 格式错误的条目跳过
                }
            }
        }
    }

    public static List<ResourceLocation> getDishIds() {
        // A read-only view of the live list, not a copy, so holders see the contents change after
        // a later reload.
        return Collections.unmodifiableList(DISH_IDS);
    }

    /**
     * 通过 ID 查找菜名（物品的翻译键），找不到物品时返回 ID 路径。
     */
    public static String getDishName(ResourceLocation id) {
        // The item registry gives air for an unknown id. Both null and air fall back to the id's
        // path, e.g. "mymod:foo" gives "foo". A known item gives its translation key rather than
        // translated text.
        var item = BuiltInRegistries.ITEM.get(id);
        if (item != null && item != Items.AIR) {
            return item.getDescriptionId();
        }
        return id.getPath();
    }
}
