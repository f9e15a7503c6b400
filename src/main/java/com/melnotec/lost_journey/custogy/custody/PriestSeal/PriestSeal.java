/*
 * Implements a single-stack curio that stores faith and the last chosen faction in the stack's
 * custom data, alongside the capacity and awakened state kept through SealCapacityUtil. Faith maps
 * to a burning shield level in five 20-point bands. Equipping initializes the stack and has
 * PriestSealHandler refresh faction effects and main-hand gifts for a server player. Unequipping
 * has it strip the main-hand gifts, the burning shield and the burning state. The curio tick
 * awakens the seal once capacity reaches the shared threshold, then refreshes the same effects.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 神职封印
 *
 * 觉醒阈值：达到 1000 广义功绩
 */
public class PriestSeal extends Item implements ICurioItem {

    /** 信仰值 NBT 键 */
    public static final String KEY_FAITH = "faith";

    /** 上次更换的信仰类型 NBT 键 */
    public static final String KEY_LAST_FACTION = "last_faction";

    /** 觉醒标记 NBT 键 */
    public static final String KEY_AWAKENED = "priest_awakened";

    public PriestSeal(Properties props) {
        super(props.stacksTo(1));
    }

    // ── NBT helpers ──────────────────────────────────────────────

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * This follows the same copy-then-save pattern as PaladinSeal, so edits reach the stack only
     * through saveTag.
     */
    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ── 初始化（Handler 使用） ──────────────────────────────

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        // The tag is read only after SealCapacityUtil.initialize, so saving it here cannot drop
        // anything that call put into the custom data.
        CompoundTag tag = getTag(stack);
        // A missing faith key stands for the whole priest block: faith 0 and an empty last faction
        // are written together, and an existing faith value, including 0, is never reset.
        if (!tag.contains(KEY_FAITH)) {
            tag.putInt(KEY_FAITH, 0);
            tag.putString(KEY_LAST_FACTION, "");
            saveTag(stack, tag);
        }
    }

    // ── 信仰值 ────────────────────

    /**
     * 获取当前信仰值。
     */
    public static int getFaith(ItemStack stack) {
        return getTag(stack).getInt(KEY_FAITH);
    }

    /**
     * 增加信仰值，下限为 0。
     */
    public static void addFaith(ItemStack stack, int amount) {
        CompoundTag tag = getTag(stack);
        // Faith can be lowered by a negative amount but stops at 0; for example, 5 + (-8) stores
        // 0.
        tag.putInt(KEY_FAITH, Math.max(0, tag.getInt(KEY_FAITH) + amount));
        saveTag(stack, tag);
    }

    /**
     * 获取上次更换的信仰类型 ID。
     */
    public static String getLastFaction(ItemStack stack) {
        return getTag(stack).getString(KEY_LAST_FACTION);
    }

    /**
     * 记录本次信仰类型。
     */
    public static void setLastFaction(ItemStack stack, String faction) {
        CompoundTag tag = getTag(stack);
        tag.putString(KEY_LAST_FACTION, faction);
        saveTag(stack, tag);
    }

    // ── 觉醒状态 ────────────────────────────────────────────────

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    // ── 信仰等级化焚烧护盾计算 ────────────────────────────────────

    /**
     * 根据信仰值返回焚烧护盾等级。
     *   信仰 < 20        → Lv.1
     *   信仰 ≥ 20        → Lv.2
     *   信仰 ≥ 40        → Lv.3
     *   信仰 ≥ 60        → Lv.4
     *   信仰 ≥ 80        → Lv.5
     */
    public static int getBurningShieldLevel(int faith) {
        // Checks run from the highest band down, so the first match wins. For example, faith 45
        // fails the 80 and 60 checks and returns 3, while negative faith falls through to 1.
        if (faith >= 80) return 5;
        if (faith >= 60) return 4;
        if (faith >= 40) return 3;
        if (faith >= 20) return 2;
        return 1;
    }

    // ── Tooltip ──────────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendPriestSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ── 辅助 ─────────────────────────────────────────────────────

    private static String getFactionDisplayName(String faction) {
        // Any id other than holy or blaze, including the empty initial value, shows as none.
        return switch (faction) {
            case "holy" -> "§e圣光派系";
            case "blaze" -> "§c燃烧派系";
            default -> "§7无";
        };
    }

    /**
     * 根据信仰值返回圣光减免百分比（10~50）。
     */
    private static int getHolyReduction(int faith) {
        // Integer division steps the value every 10 faith: 0-9 gives 10, 25 gives 10 + 2*5 = 20,
        // and 80 or more is capped at 50.
        return Math.min(50, 10 + (faith / 10) * 5);
    }

    // ── ICurioItem 生命周期 ──────────────────────────────────────

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Initialization runs first, so the handler refreshes read a stack whose faith and faction
        // keys are set.
        initializeIfNeeded(stack);
        // 佩戴封印时立即刷新派系效果与主手赠礼
        if (slotContext.entity() instanceof ServerPlayer player) {
            PriestSealHandler.refreshFactionEffects(player);
            PriestSealHandler.refreshMainHandGifts(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Gift removal targets whatever item is in the main hand when the seal comes off.
        if (slotContext.entity() instanceof ServerPlayer player) {
            // 移除主手赠礼
            PriestSealHandler.resetGifts(player.getMainHandItem());
            // 移除焚烧护盾
            PriestSealHandler.removeBurningShield(player);
            // 移除燃烧状态
            PriestSealHandler.removeBurningTime(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // 若已觉醒，不再重复检查
        if (isAwakened(stack)) return;

        // 检查功绩阈值：1000 广义功绩
        if (SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
            // Effects and gifts are refreshed right after marking, so they are recomputed with the
            // seal now awakened instead of waiting for the next equip.
            PriestSealHandler.refreshFactionEffects(player);
            PriestSealHandler.refreshMainHandGifts(player);
        }
    }
}
