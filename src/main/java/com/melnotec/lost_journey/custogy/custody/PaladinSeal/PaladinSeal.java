/*
 * Implements a single-stack curio that keeps its per-stack state in the item's custom data
 * component. Holy power is stored directly, while capacity and the awakened flag go through
 * SealCapacityUtil under this seal's own key. Each holy-power write reads a copy with getTag,
 * changes it and writes it back with saveTag. On equip and on each server-side curio tick the
 * stack is initialized, and the tick awakens the seal once its capacity reaches the shared
 * threshold. The event handler in this package reads and spends holy power.
 */
package com.melnotec.lost_journey.custogy.custody.PaladinSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 圣骑士封印
 *
 * 击杀亡灵积累「圣力」，致命伤害时转化为伤害吸收。
 *
 * 觉醒阈值：达到 1000 广义功绩
 */
public class PaladinSeal extends Item implements ICurioItem {

    /** 觉醒标记 NBT 键 */
    public static final String KEY_AWAKENED = "paladin_awakened";

    /** 圣力 NBT 键 */
    private static final String KEY_HOLY_POWER = "holy_power";

    public PaladinSeal(Properties props) {
        // stacksTo(1) overrides whatever stack size the passed properties set, so each seal's
        // custom data belongs to exactly one item.
        super(props.stacksTo(1));
    }

    // ── NBT helpers ──────────────────────────────────────────────

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * copyTag hands back a copy, so edits to the result reach the stack only when passed to
     * saveTag; a stack with no custom data yields an empty tag.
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
    }

    // ── 容量：广义功绩 ──────────────────────────────

    public static int getCapacity(ItemStack stack) {
        return SealCapacityUtil.getCapacity(stack);
    }

    public static void addCapacity(ItemStack stack, int amount) {
        SealCapacityUtil.addCapacity(stack, amount);
    }

    // ── 觉醒状态 ────────────────────────────────────────────────

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void forceAwaken(ItemStack stack) {
        SealCapacityUtil.forceAwaken(stack, KEY_AWAKENED);
    }

    // ── 圣力（无上限，下限为 0） ──────────────────────────────

    public static int getHolyPower(ItemStack stack) {
        // getInt returns 0 for a missing key, so a stack that never stored holy power reads as 0.
        return getTag(stack).getInt(KEY_HOLY_POWER);
    }

    public static void setHolyPower(ItemStack stack, int value) {
        CompoundTag tag = getTag(stack);
        // Negative results are stored as 0, and there is no upper bound.
        tag.putInt(KEY_HOLY_POWER, Math.max(0, value));
        saveTag(stack, tag);
    }

    public static void addHolyPower(ItemStack stack, int amount) {
        // This is a read-modify-write through setHolyPower, so subtracting more than is stored
        // clamps to 0; for example, 3 + (-5) stores 0.
        setHolyPower(stack, getHolyPower(stack) + amount);
    }

    // ── 圣骑士专属：护盾转化 ──────────────────────────────

    /**
     * 读取当前吸收量。
     */
    public static float getCurrentAbsorption(Player player) {
        return player.getAbsorptionAmount();
    }

    /**
     * 圣力护盾触发音效。
     */
    public static void playHolyProtectSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // ── Tooltip ──────────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendPaladinSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ── ICurioItem 生命周期 ──────────────────────────────────────

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        initializeIfNeeded(stack);

        // Awakening happens on the first server tick where capacity meets CAPACITY_THRESHOLD while
        // the seal is not yet marked; while isAwakened reports true, both the marking and the
        // sound are skipped.
        if (!isAwakened(stack) && getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
        }
    }
}
