/*
 * Stores the seal's progress in its stack's custom-data tag: an awakened flag handled through
 * SealCapacityUtil, a temper count and a list of item ids already used for tempering. Every read
 * copies the tag out of the stack and every write stores a whole tag back, so a tag held across
 * another write goes stale. Equipping fills in missing keys and asks BerserkerSealHandler to apply
 * bonuses, and unequipping removes them. Once a second while worn, the tick awakens the seal after
 * its capacity reaches the threshold. The armor it grants rises with the temper count.
 */
package com.melnotec.lost_journey.custogy.custody.BerserkerSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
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

public class BerserkerSeal extends Item implements ICurioItem {

    public static final String KEY_AWAKENED = "berserker_awakened";
    public static final String KEY_TEMPER_COUNT = "berserker_temper_count";
    /**
     * Held as a list of string ids; addTemper does not reject repeats, so the handler checks
     * hasTemperedItem before calling it.
     */
    private static final String KEY_TEMPERED_ITEMS = "berserker_tempered_items";

    /**
     * At 20 ticks per second this is 5 seconds; each hit that adds Fury restarts it.
     */
    public static final int FURY_DURATION_TICKS = 100;
    /**
     * Compared against the 0-based effect amplifier: amplifier 0 comes from the first hit, 24 from
     * the 25th, and the 26th hit meets the cap.
     */
    public static final int MAX_FURY_LEVEL = 24;

    public BerserkerSeal(Properties properties) {
        // All state lives on the stack, so one seal per stack keeps it unshared.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * Returns a copy, or an empty tag when the stack has no custom data; edits reach the stack
     * only through saveTag.
     */
    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole custom-data component with this tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        // Read only after SealCapacityUtil.initialize has run, so saving here keeps what it wrote
        // instead of overwriting it with an older copy.
        CompoundTag tag = getTag(stack);
        boolean changed = false;
        if (!tag.contains(KEY_TEMPER_COUNT)) {
            tag.putInt(KEY_TEMPER_COUNT, 0);
            changed = true;
        }
        if (!tag.contains(KEY_TEMPERED_ITEMS)) {
            tag.put(KEY_TEMPERED_ITEMS, new ListTag());
            changed = true;
        }
        // Writes only when a key was added, so the once-a-second call from curioTick leaves a
        // complete tag untouched.
        if (changed) saveTag(stack, tag);
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getTemperCount(ItemStack stack) {
        return getTag(stack).getInt(KEY_TEMPER_COUNT);
    }

    /**
     * Builds a new set each call; a missing list gives an empty set.
     */
    public static Set<String> getTemperedItems(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        Set<String> items = new HashSet<>();
        if (tag.contains(KEY_TEMPERED_ITEMS, Tag.TAG_LIST)) {
            ListTag list = tag.getList(KEY_TEMPERED_ITEMS, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                items.add(list.getString(i));
            }
        }
        return items;
    }

    public static boolean hasTemperedItem(ItemStack stack, String itemId) {
        CompoundTag tag = getTag(stack);
        if (!tag.contains(KEY_TEMPERED_ITEMS, Tag.TAG_LIST)) return false;
        ListTag list = tag.getList(KEY_TEMPERED_ITEMS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(itemId)) return true;
        }
        return false;
    }

    public static void addTemper(ItemStack stack, String itemId) {
        CompoundTag tag = getTag(stack);
        // getTemperCount reads the stack again, which matches this copy because nothing is saved
        // in between.
        tag.putInt(KEY_TEMPER_COUNT, getTemperCount(stack) + 1);
        ListTag list = tag.contains(KEY_TEMPERED_ITEMS, Tag.TAG_LIST)
                ? tag.getList(KEY_TEMPERED_ITEMS, Tag.TAG_STRING)
                : new ListTag();
        list.add(StringTag.valueOf(itemId));
        tag.put(KEY_TEMPERED_ITEMS, list);
        saveTag(stack, tag);
    }

    public static int getTotalArmor(ItemStack stack) {
        // 3 base plus 3 per temper: two tempers give 3 + 2 * 3 = 9.
        return 3 + getTemperCount(stack) * 3;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendBerserkerSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Runs first so the handler reads a temper count and awakened flag that exist.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer player) {
            BerserkerSealHandler.applyAllBonuses(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Any Player is accepted here, while bonuses are only applied for a ServerPlayer.
        if (slotContext.entity() instanceof Player player) {
            BerserkerSealHandler.removeAllBonuses(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Lets the rest run once every 20 of the player's ticks.
        if (player.tickCount % 20 != 0) return;

        initializeIfNeeded(stack);

        int capacity = SealCapacityUtil.getCapacity(stack);
        // markAwakened makes isAwakened true, so this branch fires once per seal. Only speed and
        // lifesteal are added; the armor bonus was set on equip.
        if (capacity >= SealCapacityUtil.CAPACITY_THRESHOLD && !isAwakened(stack)) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            BerserkerSealHandler.applyAwakeningBonuses(player);
            playCompleteSound(player);
        }
    }

    public static void playCompleteSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
