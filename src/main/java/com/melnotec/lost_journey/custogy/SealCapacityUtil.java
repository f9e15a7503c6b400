/*
 * Stores a shared capacity counter and per-seal awakening flags in an item stack's custom data
 * component. Every accessor copies the tag out, edits the copy and writes it back with saveTag, so
 * a change exists only once saveTag runs. Callers pass their own awakening key, so several seals
 * keep separate flags beside one shared capacity key. Callers decide when awakening happens by
 * comparing capacity with the threshold themselves.
 */
package com.melnotec.lost_journey.custogy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * 管理者系封印通用容量工具类
 *
 * 管理者系封印共享同一套容量机制：
 *   - 容量 >= 1000：首次觉醒达成
 *   - markAwakened 仅写入觉醒标记；forceAwaken 同时把容量提升至阈值
 *
 * 使用各封印提供的独立 awakeningKey 存储觉醒标记，NBT 互不干扰。
 */
public class SealCapacityUtil {

    /** 所有管理者系封印共用的容量 NBT 键 */
    public static final String KEY_CAPACITY = "seal_capacity";

    /** 达到此容量值即触发觉醒判定 */
    public static final int CAPACITY_THRESHOLD = 1000;

    // ── 内部存取 ────────────────────────────────────────────────

    public static CompoundTag getTag(ItemStack stack) {
        // Returns a copy, so edits to it reach the stack only through saveTag. A stack without the
        // component yields an empty tag.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    public static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole custom data component, so callers must start from getTag to keep the
        // other keys.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ── 容量 ────────────────────────────────────────────────────

    public static int getCapacity(ItemStack stack) {
        // A missing key reads as 0 under CompoundTag.getInt.
        return getTag(stack).getInt(KEY_CAPACITY);
    }

    public static void addCapacity(ItemStack stack, int amount) {
        // Read, add and write back on a fresh copy; a new stack starts from 0, so adding 5 stores
        // 5.
        CompoundTag tag = getTag(stack);
        int current = tag.getInt(KEY_CAPACITY);
        tag.putInt(KEY_CAPACITY, Math.min(current + amount, Integer.MAX_VALUE));
        saveTag(stack, tag);
    }

    // ── 觉醒状态 ────────────────────────────────────────────────

    /**
     * @param awakeningKey 各封印独立的 NBT 键（如 "archivist_awakened"）
     */
    public static boolean isAwakened(ItemStack stack, String awakeningKey) {
        // A missing key reads as false, so uninitialized stacks count as not awakened.
        return getTag(stack).getBoolean(awakeningKey);
    }

    /** 自然达成觉醒（不播放音效）。 */
    public static void markAwakened(ItemStack stack, String awakeningKey) {
        CompoundTag tag = getTag(stack);
        // Sets only the flag and leaves capacity as it is.
        tag.putBoolean(awakeningKey, true);
        saveTag(stack, tag);
    }

    /**
     * 强制觉醒。
     * 同时提升容量至阈值并锁定觉醒状态（不播放音效）。
     */
    public static void forceAwaken(ItemStack stack, String awakeningKey) {
        CompoundTag tag = getTag(stack);
        // Capacity is set to exactly the threshold, not added to, so 300 becomes 1000.
        tag.putInt(KEY_CAPACITY, CAPACITY_THRESHOLD);
        tag.putBoolean(awakeningKey, true);
        saveTag(stack, tag);
    }

    // ── 初始化 ──────────────────────────────────────────────────

    /** 确保容量和觉醒键存在；仅在有变更时写回 NBT。 */
    public static void initialize(ItemStack stack, String awakeningKey) {
        CompoundTag tag = getTag(stack);
        boolean changed = false;
        // Presence checks keep existing values, including a stored 0 or false. The tag is written
        // back only when a key was added, so repeated calls do not replace the component.
        if (!tag.contains(KEY_CAPACITY)) {
            tag.putInt(KEY_CAPACITY, 0);
            changed = true;
        }
        if (!tag.contains(awakeningKey)) {
            tag.putBoolean(awakeningKey, false);
            changed = true;
        }
        if (changed) {
            saveTag(stack, tag);
        }
    }

    // ── 音效 ────────────────────────────────────────────────────

    /** 管理者系封印达成时统一使用的音效。 */
    public static void playAchievementSound(ServerPlayer player) {
        // A null player argument excludes no one, so the wearer and nearby players all hear it at
        // the wearer's block position.
        player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                1.0F,
                1.0F
        );
    }
}
