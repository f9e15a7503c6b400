/*
 * Curio item whose state lives in the stack's custom data: an awakened flag handled through
 * SealCapacityUtil, and an integer proficiency. Equipping fills in missing fields and has
 * NecromancerSealHandler refresh the wearer's spirit power, and unequipping resets it. While a
 * server player wears it, it checks once a second whether stored capacity has reached the
 * threshold. When it has, it marks the stack awakened, plays a sound and refreshes spirit power
 * again. Proficiency maps to a spirit power cap through fixed tiers.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class NecromancerSeal extends Item implements ICurioItem {
    public static final String KEY_AWAKENED = "necromancer_awakened";
    /**
     * 根据熟练度返回对应的精神力上限
     */
    public static int getSpiritPowerFromProficiency(int proficiency) {
        // Tiers are checked from the highest down, so the first match wins. For example, 120 fails
        // 400 and 200, passes 100 and returns 35, while anything under 25, negatives included,
        // returns 0.
        if (proficiency >= 400) return 100;
        if (proficiency >= 200) return 60;
        if (proficiency >= 100) return 35;
        if (proficiency >= 50) return 20;
        if (proficiency >= 25) return 10;
        return 0;
    }
    public static final String KEY_PROFICIENCY = "necromancer_proficiency";

    /**
     * 获取熟练度
     */
    public static int getProficiency(ItemStack stack) {
        // A missing key reads as 0, so a stack that was never initialized acts as zero
        // proficiency.
        return getTag(stack).getInt(KEY_PROFICIENCY);
    }

    /**
     * 设置熟练度
     */
    public static void setProficiency(ItemStack stack, int prof) {
        // getTag returns a copy, so the new value reaches the stack only through saveTag.
        CompoundTag tag = getTag(stack);
        tag.putInt(KEY_PROFICIENCY, prof);
        saveTag(stack, tag);
    }

    public NecromancerSeal(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    // ========== NBT 读写 ==========

    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag gives a detached tag, and edits to it have no effect until saveTag writes it
        // back as a new component.
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        // 调用通用初始化
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);

        // 初始化熟练度字段
        CompoundTag tag = getTag(stack);
        // Only an absent key is filled, so a stored proficiency survives the repeated calls from
        // onEquip and curioTick.
        if (!tag.contains(KEY_PROFICIENCY)) {
            tag.putInt(KEY_PROFICIENCY, 0);  // 初始熟练度为 0
            saveTag(stack, tag);
        }
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void markAwakened(ItemStack stack) {
        SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);

        if (slotContext.entity() instanceof Player player) {
            NecromancerSealHandler.refreshSpiritPower(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            NecromancerSealHandler.resetSpiritPower(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        // The body runs on one tick in twenty, about once a second.
        if (player.tickCount % 20 != 0) return; // 每秒检查一次

        initializeIfNeeded(stack);

        // 检查觉醒：当储存量达到 1000 时觉醒
        if (!isAwakened(stack) && SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            markAwakened(stack);
            SealCapacityUtil.playAchievementSound(player);
            // 觉醒后刷新精神力上限
            NecromancerSealHandler.refreshSpiritPower(player, stack);
        }

    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendNecromancerSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
