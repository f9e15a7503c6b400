/*
 * Defines a single-stack curio item that keeps a running damage total in its custom data
 * component. The damage handler adds to the total, compares it with THRESHOLD and resets it.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.custogy.descriptions.AncientBookDescriptions;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 龙骨密册：
 * - 佩戴期间，玩家受到的伤害的 20% 累积到物品内部；
 * - 累计伤害达到 300 时，触发一次效果后清零重记。
 */
public class DragonBoneTome extends Item implements ICurioItem {
    public static final String KEY_STORED = "dragon_bone_stored";
    /**
     * Compared with the stored value, not raw damage: at a STORE_RATIO of 0.20 it takes 1500
     * points of incoming damage to reach it.
     */
    public static final double THRESHOLD = 300.0d;
    private static final double STORE_RATIO = 0.20d;

    public DragonBoneTome(Properties props) {
        super(props.stacksTo(1));
    }

    /**
     * copyTag gives a copy, so every change must go back through saveTag to reach the stack.
     */
    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_STORED)) {
            tag.putDouble(KEY_STORED, 0.0d);
            saveTag(stack, tag);
        }
    }

    public static double getStoredDamage(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_STORED)) return 0.0d;
        return tag.getDouble(KEY_STORED);
    }

    /**
     * Adds a fifth of the damage and returns the new total, so a 40-point hit adds 8.0. A missing
     * key reads as 0.0, so this also works on an uninitialized stack.
     */
    public static double addStoredDamage(ItemStack stack, float actualDamage) {
        CompoundTag tag = getTag(stack);
        double total = tag.getDouble(KEY_STORED) + (actualDamage * STORE_RATIO);
        tag.putDouble(KEY_STORED, total);
        saveTag(stack, tag);
        return total;
    }

    public static void resetStoredDamage(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putDouble(KEY_STORED, 0.0d);
        saveTag(stack, tag);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tips, TooltipFlag flag) {
        // Writes the 0.0 entry before the description is built from the stack, so a fresh stack
        // carries the key from its first tooltip on.
        initializeIfNeeded(stack);
        AncientBookDescriptions.appendDragonBoneTome(stack, tips);
        super.appendHoverText(stack, ctx, tips, flag);
    }
}
