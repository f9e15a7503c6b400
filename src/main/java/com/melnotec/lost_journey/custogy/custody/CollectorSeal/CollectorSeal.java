/*
 * Makes a single-stack Curios accessory whose charge and awakened flag live on the stack through
 * SealCapacityUtil, keyed by KEY_AWAKENED. On the server it drives CollectorSealHandler. Equipping
 * grants creation slots, and unequipping strips both the passive modifiers and the creation slots.
 * Each server tick checks for awakening, and every 20th tick rebuilds the passive modifiers from
 * the current curio slot contents.
 */
package com.melnotec.lost_journey.custogy.custody.CollectorSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 创造者封印
 *
 * 按各饰品槽位中的物品数量叠加统计效果，1000点充能 → 自动觉醒。
 *
 * 觉醒后：
 * - 所有槽位被动效果数值×2
 * - 创造位 ×2
 */
public class CollectorSeal extends Item implements ICurioItem {

    /**
     * Passed to every SealCapacityUtil call so this seal's awakened flag is stored under its own
     * key.
     */
    public static final String KEY_AWAKENED = "collector_awakened";

    public CollectorSeal(Properties properties) {
        // Limited to one per stack because charge and the awakened flag are stored on the stack
        // itself.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Places no limit of its own on which slot may hold the seal.
        return true;
    }

    // ===== 充能逻辑 =====

    public static void initializeIfNeeded(ItemStack stack) {
        // Called at the start of equip and of every tick, so later reads run after
        // SealCapacityUtil.initialize has been applied to the stack.
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
    }

    public static int getCapacity(ItemStack stack) {
        return SealCapacityUtil.getCapacity(stack);
    }

    public static void addCapacity(ItemStack stack, int amount) {
        SealCapacityUtil.addCapacity(stack, amount);
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void forceAwaken(ItemStack stack) {
        SealCapacityUtil.forceAwaken(stack, KEY_AWAKENED);
    }

    // ===== ICurioItem =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendCollectorSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);

        if (slotContext.entity() instanceof ServerPlayer player) {
            // An awakened seal grants 2 creation slots, otherwise 1. setCreationSlots clears its
            // old modifier first, so equipping again does not add more.
            CollectorSealHandler.setCreationSlots(player, isAwakened(stack) ? 2 : 1);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            CollectorSealHandler.removePassiveEffects(player);
            CollectorSealHandler.removeCreationSlots(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Non-players and the client side leave here, so everything below runs on the server only.
        if (!(slotContext.entity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        initializeIfNeeded(stack);

        // 觉醒判定
        if (!isAwakened(stack) && getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            forceAwaken(stack);
            SealCapacityUtil.playAchievementSound(player);
            CollectorSealHandler.setCreationSlots(player, 2);
        }

        // 每秒刷新一次统计效果（数量从槽位实时读）
        if (player.tickCount % 20 == 0) {
            CollectorSealHandler.refreshPassiveEffects(player, stack);
        }
    }
}
