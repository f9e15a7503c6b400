/*
 * Defines a single-stack curio item whose custom data holds an attack bonus and the experience
 * level last credited. Static helpers read and update those two values, and the handler adds
 * PER_LEVEL_ATTACK for each new level and turns the bonus into attribute modifiers. Equipping
 * initializes the data and applies the modifiers for a server player, and unequipping removes
 * them.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.custogy.descriptions.AncientBookDescriptions;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 传奇证书：
 * - 死亡时清零。
 * - 每升一级：攻击 +1.5；生命吸取按 10 换 1 自动计算。
 */
public class LegendaryCertificate extends Item implements ICurioItem {
    /**
     * Fixed modifier ids let the handler find and replace its own attack and lifesteal modifiers
     * instead of stacking new ones.
     */
    public static final ResourceLocation ATTACK_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "legendary_attack");
    public static final ResourceLocation LIFESTEAL_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "legendary_lifesteal");

    private static final String KEY_ATTACK = "legendary_attack";
    /**
     * The highest experience level already credited; levels at or below it add nothing.
     */
    private static final String KEY_LAST_LEVEL = "legendary_last_level";

    /**
     * Attack added per gained level. The handler derives lifesteal as a tenth of the total, capped
     * at 2.
     */
    public static final double PER_LEVEL_ATTACK = 1.5d;

    public LegendaryCertificate(Properties props) {
        super(props.stacksTo(1));
    }

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Writes only when a key was missing, so calling it every check leaves an initialized stack
     * unchanged.
     */
    public static void initializeIfNeeded(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        boolean changed = false;
        if (!tag.contains(KEY_ATTACK)) {
            tag.putDouble(KEY_ATTACK, 0.0d);
            changed = true;
        }
        if (!tag.contains(KEY_LAST_LEVEL)) {
            tag.putInt(KEY_LAST_LEVEL, 0);
            changed = true;
        }
        if (changed) saveTag(stack, tag);
    }

    public static double getAttackBonus(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_ATTACK)) return 0.0d;
        return tag.getDouble(KEY_ATTACK);
    }

    /**
     * Adds one level's worth per call, so four calls from 0 give a bonus of 6.0.
     */
    public static void addAttack(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        double attack = tag.getDouble(KEY_ATTACK) + PER_LEVEL_ATTACK;
        tag.putDouble(KEY_ATTACK, attack);
        saveTag(stack, tag);
    }

    /**
     * Zeroes both values. The death handler then sets the last level to the player's current
     * level.
     */
    public static void resetAttack(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putDouble(KEY_ATTACK, 0.0d);
        tag.putInt(KEY_LAST_LEVEL, 0);
        saveTag(stack, tag);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getLastLevel(ItemStack stack) {
        return getTag(stack).getInt(KEY_LAST_LEVEL);
    }

    public static void setLastLevel(ItemStack stack, int level) {
        CompoundTag tag = getTag(stack);
        tag.putInt(KEY_LAST_LEVEL, level);
        saveTag(stack, tag);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Initializes first so that refreshModifiers reads a stored bonus. On a fresh stack that
        // bonus is 0.0, which adds no modifier.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer serverPlayer) {
            LegendaryCertificateHandler.refreshModifiers(serverPlayer, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Removal goes by modifier id, so it clears the modifiers whichever certificate added
        // them.
        if (slotContext.entity() instanceof ServerPlayer serverPlayer) {
            LegendaryCertificateHandler.removeModifiers(serverPlayer);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tips, TooltipFlag flag) {
        AncientBookDescriptions.appendLegendaryCertificate(stack, tips);
        super.appendHoverText(stack, ctx, tips, flag);
    }
}
