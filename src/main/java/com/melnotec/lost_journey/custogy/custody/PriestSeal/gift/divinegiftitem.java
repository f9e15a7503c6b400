/*
 * Registers the mod's item and creative-tab deferred registers and holds a fixed table of divine
 * gift ids. Each id maps to one of two factions, to a pair of normal and enhanced values, and,
 * through its faction, to a custom model data number. The lookup maps are filled by static
 * initializers when the class loads, so the query methods need no setup. Only register has to be
 * called, with the mod event bus, for the deferred entries to be created.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class divinegiftitem {

    /**
     * Both registers use the "lost_journey" namespace, so registered ids become
     * lost_journey:<name>.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("lost_journey");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lost_journey");

    public static final DeferredItem<Item> TAB_ICON =
            ITEMS.register("tab_icon", () -> new Item(new Item.Properties()));

    /**
     * Must receive the mod event bus; until this runs, TAB_ICON and any tabs added to
     * CREATIVE_MODE_TABS are never registered.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
    }

    // 神赐ID常量
    public static final String FACTION_HOLY = "holy";
    public static final String FACTION_BLAZE = "blaze";

    /**
     * These ids are the keys used by the faction maps, by getGiftIndex and by scroll and weapon
     * gift data; a new id must be added to all of them.
     */
    public static final String HOLY_STRIKE = "holy_strike";
    public static final String HOLY_HAND = "holy_hand";
    public static final String BLAZE_STRIKE = "blaze_strike";
    public static final String DEVOURER_FLAME = "devourer_flame";

    // 中文名称
    public static final String HOLY_STRIKE_NAME = "神圣打击";
    public static final String HOLY_HAND_NAME = "圣洁之手";
    public static final String BLAZE_STRIKE_NAME = "炽热打击";
    public static final String DEVOURER_FLAME_NAME = "浪焰吞袭";

    // 值类型
    public static final int TYPE_NORMAL = 0;
    /**
     * Any type other than 1 reads the normal column, so an unexpected value falls back to normal
     * rather than failing.
     */
    public static final int TYPE_ENHANCED = 1;

    // 数值表：[index][type]
    public static final float[][] GIFT_VALUES = {
            {0.35F, 1.05F},   // HOLY_STRIKE
            {0.05F, 0.15F},   // HOLY_HAND
            {0.20F, 0.60F},   // BLAZE_STRIKE
            {3.0F, 9.0F}      // DEVOURER_FLAME
    };

    // ID -> 阵营
    private static final Map<String, String> GIFT_FACTION = new HashMap<>();

    // 阵营 -> 神赐ID列表
    private static final Map<String, List<String>> FACTION_GIFTS = new HashMap<>();

    static {
        GIFT_FACTION.put(HOLY_STRIKE, FACTION_HOLY);
        GIFT_FACTION.put(HOLY_HAND, FACTION_HOLY);
        GIFT_FACTION.put(BLAZE_STRIKE, FACTION_BLAZE);
        GIFT_FACTION.put(DEVOURER_FLAME, FACTION_BLAZE);

        // Builds the reverse map from GIFT_FACTION; list order follows HashMap iteration, not the
        // put order above.
        for (Map.Entry<String, String> entry : GIFT_FACTION.entrySet()) {
            FACTION_GIFTS.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }
    }

    public static String getGiftFaction(String giftId) {
        // Returns null for an id that is not in the table.
        return GIFT_FACTION.get(giftId);
    }

    public static List<String> getGiftsByFaction(String faction) {
        // An unknown faction, or null, yields an empty immutable list.
        return FACTION_GIFTS.getOrDefault(faction, List.of());
    }

    /** 获取数值，type: 0=普通，1=强化 */
    public static float getGiftValue(String giftId, int type) {
        // Example: getGiftValue("blaze_strike", 1) gives index 2 and column 1, so 0.60; an unknown
        // id gives index -1 and returns 0.
        int idx = getGiftIndex(giftId);
        if (idx < 0 || idx >= GIFT_VALUES.length) return 0f;
        int column = (type == TYPE_ENHANCED) ? 1 : 0;
        return GIFT_VALUES[idx][column];
    }

    /**
     * The returned index is the row in GIFT_VALUES, so this order must match the row order of that
     * table.
     */
    public static int getGiftIndex(String giftId) {
        if (HOLY_STRIKE.equals(giftId)) return 0;
        if (HOLY_HAND.equals(giftId)) return 1;
        if (BLAZE_STRIKE.equals(giftId)) return 2;
        if (DEVOURER_FLAME.equals(giftId)) return 3;
        return -1;
    }

    public static Set<String> getAllGiftIds() {
        // This is the map's live key view rather than a copy.
        return GIFT_FACTION.keySet();
    }

    // 动态CMD：阵营 → 数字
    private static final Map<String, Integer> FACTION_MODEL_DATA = new HashMap<>();

    static {
        // These numbers are the same ones that GiftFusionMenu hard-codes when it builds scrolls;
        // the two places must stay in step.
        FACTION_MODEL_DATA.put(FACTION_HOLY, 1);
        FACTION_MODEL_DATA.put(FACTION_BLAZE, 6);
    }

    /**
     * 获取指定神赐ID对应的模型数字（CMD）
     * 未知阵营返回0（无CMD）
     */
    public static int getModelDataForGift(String giftId) {
        String faction = getGiftFaction(giftId);
        // An unknown id gives a null faction, and HashMap's getOrDefault accepts a null key, so
        // the result is 0.
        return FACTION_MODEL_DATA.getOrDefault(faction, 0);
    }

}
