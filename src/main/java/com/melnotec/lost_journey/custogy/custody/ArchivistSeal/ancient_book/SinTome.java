/*
 * Defines a single-stack curio item that records up to MAX_MARKS mob types in its custom data,
 * each as a compound holding an id and a display name. It also computes a bonus damage from the
 * experience level. The static helpers read the list, test an id, add or remove entries and count
 * them, each copying the tag and writing changes back.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.custogy.descriptions.AncientBookDescriptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 罪之籍：
 * - 最多记录 3 种被标记的生物类型。
 * - 额外伤害按玩家经验等级计算：每3级 +1点伤害。
 */
public class SinTome extends Item implements ICurioItem {
    /**
     * A list of compounds keyed by KEY_ID and KEY_NAME, kept in the order they were added.
     */
    private static final String KEY_MARKED = "sin_marked_types";
    private static final String KEY_ID = "type_id";
    private static final String KEY_NAME = "type_name";

    public static final int MAX_MARKS = 3;

    public SinTome(Properties properties) {
        super(properties.stacksTo(1));
    }

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_MARKED)) {
            tag.put(KEY_MARKED, new ListTag());
            saveTag(stack, tag);
        }
    }

    public static List<String> getMarkedNames(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // getList with the compound type gives an empty list when the key is missing, so an
        // uninitialized stack yields no names.
        ListTag list = tag.getList(KEY_MARKED, Tag.TAG_COMPOUND);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getCompound(i).getString(KEY_NAME));
        }
        return out;
    }

    /**
     * Compares by id only; the stored name plays no part.
     */
    public static boolean isMarked(ItemStack stack, String typeId) {
        CompoundTag tag = getTag(stack);
        ListTag list = tag.getList(KEY_MARKED, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompound(i).getString(KEY_ID).equals(typeId)) return true;
        }
        return false;
    }

    /**
     * Returns false only when the list is full. That check comes before the duplicate scan, so
     * re-adding an id already held while three entries are stored also returns false. A duplicate
     * with room left returns true without writing.
     */
    public static boolean addMarkedType(ItemStack stack, String typeId, String name) {
        CompoundTag tag = getTag(stack);
        ListTag list = tag.getList(KEY_MARKED, Tag.TAG_COMPOUND);

        if (list.size() >= MAX_MARKS) return false;
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompound(i).getString(KEY_ID).equals(typeId)) return true; // already
        }

        CompoundTag entry = new CompoundTag();
        entry.putString(KEY_ID, typeId);
        entry.putString(KEY_NAME, name);
        list.add(entry);
        tag.put(KEY_MARKED, list);
        saveTag(stack, tag);
        return true;
    }

    /**
     * Rebuilds the list without any entry whose id matches, and saves even when nothing matched.
     */
    public static void removeMarkedType(ItemStack stack, String typeId) {
        CompoundTag tag = getTag(stack);
        ListTag list = tag.getList(KEY_MARKED, Tag.TAG_COMPOUND);
        ListTag newList = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            if (!list.getCompound(i).getString(KEY_ID).equals(typeId)) {
                newList.add(list.get(i));
            }
        }
        tag.put(KEY_MARKED, newList);
        saveTag(stack, tag);
    }

    public static int getMarkedCount(ItemStack stack) {
        return getTag(stack).getList(KEY_MARKED, Tag.TAG_COMPOUND).size();
    }

    /**
     * Integer division rounds down, so level 8 gives 2 and levels 0 to 2 give 0.
     */
    public static int getBonusDamage(int experienceLevel) {
        return experienceLevel / 3;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tips, TooltipFlag flag) {
        // Creates the empty list on first display; later calls find the key and write nothing.
        initializeIfNeeded(stack);
        AncientBookDescriptions.appendSinTome(stack, tips);
        super.appendHoverText(stack, ctx, tips, flag);
    }
}
