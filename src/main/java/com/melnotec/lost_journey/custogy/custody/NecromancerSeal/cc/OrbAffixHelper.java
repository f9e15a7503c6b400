/*
 * Reads and writes integer affix ids in an item stack's custom data: a single id on an orb, and an
 * array of up to five slotted ids on a staff. Each write copies the tag, changes it and sets it
 * back as a new component. Ids are turned back into StaffAffix constants through fromId.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * 球词条辅助工具类
 */
public class OrbAffixHelper {
    private static final String TAG_AFFIX = "orb_affix";
    private static final String TAG_SLOTTED_AFFIXES = "staff_affixes";

    private OrbAffixHelper() {}

    /**
     * 获取球的词条
     */
    public static StaffAffix getOrbAffix(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG_AFFIX)) {
            // Null means the orb has no affix yet. initializeOrbAffix and the orb tooltip use this
            // to tell an unrevealed orb.
            return null;
        }
        // An id with no matching constant comes back as SUMMON_ZOMBIES, the fallback in fromId.
        return StaffAffix.fromId(tag.getInt(TAG_AFFIX));
    }

    /**
     * 设置球的词条
     */
    public static void setOrbAffix(ItemStack stack, StaffAffix affix) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(TAG_AFFIX, affix.getId());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * 初始化球的词条（随机）
     * @param stack 球物品
     * @param orbTier 球等级 (0=小球, 2=大球)
     */
    public static void initializeOrbAffix(ItemStack stack, int orbTier) {
        // Does nothing when an affix is already stored, so repeated calls never reroll it.
        if (getOrbAffix(stack) == null) {
            // 根据球等级决定词条稀有度
            int rarity = switch (orbTier) {
                case 0 -> 1; // 小球：普通词条
                case 2 -> 2; // 大球：稀有词条
                // Any tier other than 0 and 2, such as 1, draws a common affix.
                default -> 1;
            };
            setOrbAffix(stack, StaffAffix.random(rarity));
        }
    }

    /**
     * 获取已插入的词条列表
     */
    public static List<StaffAffix> getSlottedAffixes(ItemStack stack) {
        List<StaffAffix> result = new ArrayList<>();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains(TAG_SLOTTED_AFFIXES)) {
            int[] ids = tag.getIntArray(TAG_SLOTTED_AFFIXES);
            for (int id : ids) {
                // Unknown ids are read as SUMMON_ZOMBIES, so saving this list back replaces them
                // with that constant's id.
                result.add(StaffAffix.fromId(id));
            }
        }
        return result;
    }

    /**
     * 添加词条到法杖
     * @return 是否插入成功
     */
    public static boolean addAffixToStaff(ItemStack stack, StaffAffix affix) {
        List<StaffAffix> current = getSlottedAffixes(stack);
        // Duplicates are allowed. With five ids stored, a sixth is refused and nothing is written.
        if (current.size() >= 5) {
            return false; // 最多5个词条栏
        }
        current.add(affix);
        saveAffixes(stack, current);
        return true;
    }

    /**
     * 移除法杖上的所有词条
     */
    public static void removeAllAffixes(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only the slotted list is removed, and other custom data, such as an orb affix, stays.
        tag.remove(TAG_SLOTTED_AFFIXES);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void saveAffixes(ItemStack stack, List<StaffAffix> affixes) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The int array keeps the list order, so slots read back in the order they were added.
        tag.putIntArray(TAG_SLOTTED_AFFIXES, affixes.stream().mapToInt(StaffAffix::getId).toArray());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
