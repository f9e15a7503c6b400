/*
 * A curio item that stores a casting value and a forge level in its stack's custom data and turns
 * the level into health, armor-percent and extra-damage figures. getTag returns a copy, so every
 * change must end with saveTag to take effect. On equip, missing keys are filled in and
 * SmithSealHandler refreshes the wearer's attributes; on unequip they are removed. Once per second
 * while the seal is worn, the tick checks seal capacity and awakens the seal, which lifts the
 * level cap from 6 to 7.
 */
package com.melnotec.lost_journey.custogy.custody.SmithSeal;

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
 * 锻造者封印
 * 在饰品栏中生效，数据存于物品自定义数据
 * 累计铸铁值，达到阈值后升级属性
 */
public class SmithSeal extends Item implements ICurioItem {

    /**
     * SealCapacityUtil stores this seal's awakened flag under this key.
     */
    public static final String KEY_AWAKENED = "smith_awakened";

    // NBT 标签键
    private static final String KEY_CASTING_VALUE = "casting_value";  // 铸铁值
    private static final String KEY_FORGE_LEVEL = "forge_level";      // 锻造等级 0-7

    public SmithSeal(Properties properties) {
        // Each stack holds a single seal, so its custom data describes one item.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    // ==================== NBT 工具方法 ====================

    static CompoundTag getTag(ItemStack stack) {
        // A stack without custom data yields an empty tag, so reading a missing key returns 0.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole custom data component, so callers must pass back the full tag they
        // got from getTag, not a fresh one, or other keys are lost.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ==================== 数据管理 ====================

    /**
     * 初始化（装备时调用，缺失的数据才写入）
     */
    public static void initializeIfNeeded(ItemStack stack) {
        // Existing values are never overwritten, so unequipping and equipping again keeps
        // progress.
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        CompoundTag tag = getTag(stack);
        boolean changed = false;

        if (!tag.contains(KEY_CASTING_VALUE)) {
            tag.putInt(KEY_CASTING_VALUE, 0);
            changed = true;
        }

        if (!tag.contains(KEY_FORGE_LEVEL)) {
            tag.putInt(KEY_FORGE_LEVEL, 0);
            changed = true;
        }

        if (changed) {
            saveTag(stack, tag);
        }
    }

    /**
     * 检查是否觉醒
     */
    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    /**
     * 获取铸铁值
     */
    public static int getCastingValue(ItemStack stack) {
        return getTag(stack).getInt(KEY_CASTING_VALUE);
    }

    /**
     * 增加铸铁值
     */
    public static void addCastingValue(ItemStack stack, int amount) {
        CompoundTag tag = getTag(stack);
        // Adds to the stored total without touching the forge level. A negative amount lowers the
        // value.
        int newValue = tag.getInt(KEY_CASTING_VALUE) + amount;
        tag.putInt(KEY_CASTING_VALUE, newValue);
        saveTag(stack, tag);
    }

    /**
     * 获取锻造等级
     */
    public static int getForgeLevel(ItemStack stack) {
        return getTag(stack).getInt(KEY_FORGE_LEVEL);
    }

    /**
     * 设置锻造等级
     */
    public static void setForgeLevel(ItemStack stack, int level) {
        CompoundTag tag = getTag(stack);
        // Stores the level as given. The 0 to 7 range comes from calculateLevel and getMaxLevel.
        tag.putInt(KEY_FORGE_LEVEL, level);
        saveTag(stack, tag);
    }

    /**
     * 根据铸铁值计算锻造等级
     */
    public static int calculateLevel(int castingValue, int maxLevel) {
        // Thresholds are checked from the top down, and maxLevel only gates level 7. For example,
        // 9999 with maxLevel 6 gives 6, 250 gives 1 and 99 gives 0.
        if (castingValue >= 9999 && maxLevel >= 7) return 7;
        if (castingValue >= 8000) return 6;
        if (castingValue >= 6000) return 5;
        if (castingValue >= 3500) return 4;
        if (castingValue >= 1500) return 3;
        if (castingValue >= 300) return 2;
        if (castingValue >= 100) return 1;
        return 0;
    }

    /**
     * 获取最大锻造等级
     */
    public static int getMaxLevel(ItemStack stack) {
        // Awakening raises the cap passed to calculateLevel from 6 to 7.
        return isAwakened(stack) ? 7 : 6;
    }

    /**
     * 获取每级对应的生命加成
     */
    public static int getHealthBonus(int level) {
        // Level 0 still grants 5; levels outside 0 to 7 give 0.
        return switch (level) {
            case 0 -> 5;
            case 1 -> 15;
            case 2 -> 25;
            case 3 -> 35;
            case 4 -> 55;
            case 5 -> 70;
            case 6 -> 85;
            case 7 -> 100;
            default -> 0;
        };
    }

    /**
     * 获取每级对应的护甲百分比加成
     */
    public static double getArmorPercent(int level) {
        // Levels 0 and 1 give no armor bonus; 0.03 at level 2 means 3 percent.
        return switch (level) {
            case 2 -> 0.03;
            case 3 -> 0.04;
            case 4 -> 0.06;
            case 5 -> 0.07;
            case 6 -> 0.08;
            case 7 -> 0.10;
            default -> 0.0;
        };
    }

    /**
     * 获取每级对应的额外伤害比例
     */
    public static float getExtraDamagePerArmor(int level) {
        // Only level 6 and above add extra damage per armor: 2.0 at level 6, and 4.0 at level 7
        // and beyond.
        if (level >= 7) return 4.0f;
        if (level >= 6) return 2.0f;
        return 0.0f;
    }

    // ==================== 音效 ====================

    /**
     * 播放激活音效
     */
    public static void playActivateSound(ServerPlayer player) {
        // Passing null as the player excludes no one, so every nearby player hears the sound at
        // this player's block position.
        player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                1.0f,
                1.0f
        );
    }

    /**
     * 播放达成音效
     */
    public static void playCompleteSound(ServerPlayer player) {
        player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                1.0f,
                1.0f
        );
    }

    // ==================== 提示文本 ====================

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendSmithSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ==================== ICurioItem 接口 ====================

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Missing keys are filled in before the refresh, so it reads initialized values.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof Player player) {
            SmithSealHandler.refreshAttributes(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            SmithSealHandler.removeAttributes(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Only server players are handled, so flags and attributes change on the server.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // Limits the check to once every 20 ticks, about once per second.
        if (player.tickCount % 20 != 0) return;

        // 检查觉醒（封印容量达到1000）
        if (!isAwakened(stack) && SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            // Awakening happens once; after the flag is set, this block no longer runs. The level
            // is worked out again (it was capped at 6) and attributes refreshed, so level 7 applies.
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
            // The true flag shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("§6锻造者封印已觉醒！"), true);
            SmithSealHandler.updateLevel(player, stack);
            SmithSealHandler.refreshAttributes(player, stack);
        }
    }
}
