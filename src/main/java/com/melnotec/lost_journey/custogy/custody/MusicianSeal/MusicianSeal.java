/*
 * Defines the musician seal, a single-stack curio item that keeps its progress in the stack's
 * custom data. It stores a performance-point counter and a list of registry ids for the records
 * already fed to it. Its awakened flag and capacity come from SealCapacityUtil. The handler feeds
 * records through tryAddPerformancePoint and reads the points back. Each tick while worn, the seal
 * awakens itself once its capacity reaches the shared threshold.
 */
package com.melnotec.lost_journey.custogy.custody.MusicianSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class MusicianSeal extends Item implements ICurioItem {

    private static final String KEY_PERFORMANCE_POINTS = "performance_points";
    /**
     * Holds the string registry ids of records already eaten, so each distinct record adds at most
     * one performance point.
     */
    private static final String KEY_EATEN_DISCS = "eaten_discs";
    /**
     * Public because the handler passes this same key to SealCapacityUtil.forceAwaken, and both
     * must name the same flag.
     */
    public static final String KEY_AWAKENED = "musician_awakened";

    public MusicianSeal(Properties properties) {
        // Limiting stacks to one keeps each seal's custom data tied to a single item.
        super(properties.stacksTo(1));
    }

    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Accepts any curio slot, with no limit on how many can be worn.
        return true;
    }

    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag hands back a copy, so changes reach the stack only when they are written back
        // with saveTag.
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        CompoundTag tag = getTag(stack);
        // The points key marks the whole record as set up. Points and the empty eaten list are
        // written together, and a stack that already has points keeps them.
        if (!tag.contains(KEY_PERFORMANCE_POINTS)) {
            tag.putInt(KEY_PERFORMANCE_POINTS, 0);
            tag.put(KEY_EATEN_DISCS, new ListTag());
            saveTag(stack, tag);
        }
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static int getPerformancePoints(ItemStack stack) {
        return getTag(stack).getInt(KEY_PERFORMANCE_POINTS);
    }

    private static void addPerformancePoint(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putInt(KEY_PERFORMANCE_POINTS, tag.getInt(KEY_PERFORMANCE_POINTS) + 1);
        saveTag(stack, tag);
    }

    private static Set<String> getEatenDiscs(ItemStack stack) {
        Set<String> eaten = new HashSet<>();
        CompoundTag tag = getTag(stack);
        if (tag.contains(KEY_EATEN_DISCS)) {
            // getList with the TAG_STRING type filter returns an empty list when the stored list
            // holds another tag type, so the loop then adds nothing.
            var list = tag.getList(KEY_EATEN_DISCS, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                eaten.add(list.getString(i));
            }
        }
        return eaten;
    }

    private static void markDiscEaten(ItemStack stack, String discId) {
        CompoundTag tag = getTag(stack);
        Set<String> eaten = getEatenDiscs(stack);
        // add returns false for a duplicate id, which leaves the stored list untouched. The list
        // is rebuilt from a HashSet, so stored order is not preserved.
        if (eaten.add(discId)) {
            var list = new net.minecraft.nbt.ListTag();
            for (String id : eaten) {
                list.add(StringTag.valueOf(id));
            }
            tag.put(KEY_EATEN_DISCS, list);
            saveTag(stack, tag);
        }
    }

    /**
     * Grants a point only for a record id not yet in the list. A repeated record returns false
     * with no point, sound or swing.
     */
    public static boolean tryAddPerformancePoint(Player player, ItemStack sealStack, Item disc) {
        String discId = BuiltInRegistries.ITEM.getKey(disc).toString();
        Set<String> eaten = getEatenDiscs(sealStack);
        if (!eaten.contains(discId)) {
            // addPerformancePoint saves before markDiscEaten reads the tag afresh. If the tag were
            // read once before both steps, the list write would overwrite the new point.
            addPerformancePoint(sealStack);
            markDiscEaten(sealStack, discId);
            player.playSound(SoundEvents.GENERIC_EAT, 1.0F, 1.0F);
            player.swing(InteractionHand.MAIN_HAND);
            return true;
        }
        return false;
    }

    public static void playActivateSound(ServerPlayer player) {
        player.level().playSound(null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                1.0F, 1.0F);
    }

    public static void playCompleteSound(ServerPlayer player) {
        player.level().playSound(null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag tooltipFlag) {
        SealDescriptions.appendMusicianSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, tooltipFlag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {}

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Checked on every curio tick. The flag is set once capacity reaches the threshold, and
        // nothing in this file clears it.
        if (!isAwakened(stack) && SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
        }
    }
}
