/*
 * A single-stack curio book that stores one permanent level-50 flag in custom data and derives two
 * bonuses from it: max health 10 or 20, and damage-taken 1 or 2. Equipping initializes the flag
 * and asks BountyCertificateHandler to apply attribute modifiers under two fixed IDs. Unequipping
 * removes them. The handler, not this class, decides when to set the flag.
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
 * 财富之书物品类
 *
 * 穿戴后由 BountyCertificateHandler 每 20 tick 刷新 Attribute 修正器。
 *
 * 数值规划（两阶段）：
 *   基础（未解锁 50 级）：+10 生命值，受击倍率 +1
 *   50 级解锁后      ：+20 生命值，受击倍率 +2
 *
 * 50 级解锁机制：
 *   玩家等级达到 50 时写入 NBT key "bounty_lv50" = true（永久标记）
 */
public class BountyCertificate extends Item implements ICurioItem {

    /**
     * Fixed IDs let the handler replace its own modifier on every refresh instead of stacking new
     * ones.
     */
    public static final ResourceLocation HEALTH_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "bounty_health");
    public static final ResourceLocation DMG_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "bounty_damage_taken");

    /**
     * An absent key reads as false, the same as a stored false.
     */
    private static final String KEY_LV50 = "bounty_lv50";
    private static final double BASE_HEALTH  = 10.0;
    private static final double BASE_DAMAGE  = 1.0;

    public BountyCertificate(Properties properties) {
        super(properties.stacksTo(1));
    }

    // ── 工具方法 ────────────────────────────────────────────────

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Writes only when the key is missing, so an existing true is never reset.
     */
    public static void initializeIfNeeded(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_LV50)) {
            tag.putBoolean(KEY_LV50, false);
            saveTag(stack, tag);
        }
    }

    public static boolean isLv50Unlocked(ItemStack stack) {
        return getTag(stack).getBoolean(KEY_LV50);
    }

    public static void setLv50Unlocked(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putBoolean(KEY_LV50, true);
        saveTag(stack, tag);
    }

    /**
     * 根据是否已解锁 50 级，返回当前应赋予的生命值加成。
     */
    public static double getHealthBonus(ItemStack stack) {
        // Base 10.0, doubled to 20.0 once the flag is set.
        return isLv50Unlocked(stack) ? BASE_HEALTH * 2 : BASE_HEALTH;
    }

    /**
     * 根据是否已解锁 50 级，返回当前受击倍率加成。
     */
    public static double getDamageBonus(ItemStack stack) {
        // Base 1.0, doubled to 2.0 once the flag is set.
        return isLv50Unlocked(stack) ? BASE_DAMAGE * 2 : BASE_DAMAGE;
    }

    // ── ICurioItem 重写 ─────────────────────────────────────────

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // The flag is written before the handler reads it.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer player) {
            // Only server players receive attribute modifiers.
            BountyCertificateHandler.refreshModifiers(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            // Removes both modifiers by ID whichever slot the book left.
            BountyCertificateHandler.removeModifiers(player);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        // Fills in the default flag before the descriptions read it; the stack is written only if
        // the key was missing.
        initializeIfNeeded(stack);
        AncientBookDescriptions.appendBountyCertificate(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
