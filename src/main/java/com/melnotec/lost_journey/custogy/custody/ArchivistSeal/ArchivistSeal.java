/*
 * A single-stack curio whose ancient_book slot count grows with two permanent flags: awakened and
 * level-100 unlocked. Equipping it fills in missing keys, applies the exp boost and passes the
 * slot count to ArchivistSealHandler. About once a second on the server, it sets the awakened flag
 * once capacity reaches the threshold and sets the level-100 flag when the wearer reaches level
 * 100. It reapplies slots only if the count changed. Unequipping removes both the boost and the
 * slot modifier.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;
import com.melnotec.lost_journey.library.attribute.ExpBoostHandler;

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
 * 档案员封印物品类
 *
 * 等级叠加逻辑：
 *   基础 1 本位 + 觉醒达成 +2 本位 + 解锁 100 级额外 +1 本位 = 满级 4 本位
 */
public class ArchivistSeal extends Item implements ICurioItem {

    /**
     * Public because ArchivistSealHandler passes it to SealCapacityUtil.forceAwaken.
     */
    public static final String KEY_AWAKENED        = "archivist_awakened";
    /**
     * Written only through setLevel100Unlocked and never cleared.
     */
    private  static final String KEY_LV100_UNLOCKED = "archivist_lv100_unlocked";

    public ArchivistSeal(Properties properties) {
        // Forces a stack size of one whatever the passed properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Equipping has no conditions.
        return true;
    }

    // ── 工具方法 ────────────────────────────────────────────────

    static CompoundTag getTag(ItemStack stack) {
        // Same copy-then-save pattern as SealCapacityUtil, kept package-visible for local flag
        // edits.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** 委托 SealCapacityUtil 初始化容量和觉醒键，再补充自身的 KEY_LV100_UNLOCKED。 */
    public static void initializeIfNeeded(ItemStack stack) {
        // Runs two passes: the util saves its keys first, then this reads the saved tag, so its
        // own write keeps those keys.
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_LV100_UNLOCKED)) {
            tag.putBoolean(KEY_LV100_UNLOCKED, false);
            saveTag(stack, tag);
        }
    }

    // ── 档案数计算 ──────────────────────────────────────────────

    public static int getBookSlots(ItemStack stack) {
        // Examples: fresh seal 1, awakened 3, awakened and level 100 gives 4, level 100 alone
        // gives 2.
        int slots = 1;
        if (isAwakened(stack))        slots += 2;
        if (hasLevel100Unlocked(stack)) slots += 1;
        return slots;
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static boolean hasLevel100Unlocked(ItemStack stack) {
        // A missing key reads as false.
        return getTag(stack).getBoolean(KEY_LV100_UNLOCKED);
    }

    public static void setLevel100Unlocked(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putBoolean(KEY_LV100_UNLOCKED, true);
        saveTag(stack, tag);
    }

    // ── 提示信息 ────────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // Seal lines come first, then any lines added by the superclass.
        SealDescriptions.appendArchivistSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ── ICurioItem 重写 ─────────────────────────────────────────

    /**
     * 穿戴时初始化 NBT 数据，并应用经验加成与本位数。
     */
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Initialized before the handler reads the flags to compute the slot count.
        initializeIfNeeded(stack); // 穿戴瞬间就地初始化 NBT 数据
        // Only server players get the boost and the slot change.
        if (slotContext.entity() instanceof ServerPlayer player) {
            ExpBoostHandler.applyExpBoost(player);
            ArchivistSealHandler.updateBookSlots(player, stack);
        }
    }

    /**
     * 脱下时移除经验加成与本位数修正。
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            ExpBoostHandler.removeExpBoost(player);
            ArchivistSealHandler.removeBookSlots(player);
        }
    }

    /**
     * 每 20 tick 检查觉醒与 100 级解锁，本位数变化时刷新槽位。
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Non-player or client-side wearers are skipped entirely.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Ticks run at 20 per second, so checks happen about once a second.
        if (player.tickCount % 20 != 0) return;

        // tick 起始时先确保 NBT 结构完整
        initializeIfNeeded(stack);

        // Captured before either flag can change, so a change made in this pass shows up in the
        // comparison below.
        int oldSlots = getBookSlots(stack);

        // The flag check means the sound plays only on the first pass that sees capacity at or
        // above 1000.
        if (SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD && !isAwakened(stack)) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
        }

        // The flag stays set, so falling below level 100 later keeps the extra slot.
        if (player.experienceLevel >= 100 && !hasLevel100Unlocked(stack)) {
            setLevel100Unlocked(stack);
            player.displayClientMessage(
                    Component.literal("§d[档案员]已解锁技能！！！"), true);
        }

        // For example, awakening moves the count from 1 to 3 and triggers an update; an unchanged
        // count skips the Curios call.
        if (getBookSlots(stack) != oldSlots) {
            ArchivistSealHandler.updateBookSlots(player, stack);
        }
    }
}
