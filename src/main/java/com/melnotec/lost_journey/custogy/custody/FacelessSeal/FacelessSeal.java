/*
 * Defines a single-stack curio item whose equip and unequip hooks hand server players to
 * FacelessSealHandler, which adds or strips the mask-slot bonus. Every 20 ticks while the item is
 * worn on the server, it reads the stack's capacity from SealCapacityUtil. The first time that
 * value is at or above CAPACITY_THRESHOLD, it marks the stack awakened, refreshes the mask slots
 * and plays a completion sound. The awakened flag is stored on the stack under KEY_AWAKENED, so it
 * stays with the item rather than the player.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class FacelessSeal extends Item implements ICurioItem {

    /**
     * Key passed to SealCapacityUtil for every awakened read and write on this item's stacks.
     */
    public static final String KEY_AWAKENED = "faceless_awakened";

    public FacelessSeal(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void playCompleteSound(ServerPlayer player) {
        // Passing null as the player sends the sound to everyone nearby, the wearer included.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendFacelessSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer player) {
            // Only server players get the slot bonus; on the client the stack is still initialized
            // but no slots change.
            FacelessSealHandler.applyAllBonuses(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            FacelessSealHandler.removeAllBonuses(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Runs the check once per second: a tickCount of 40 proceeds, while 41 to 59 return here.
        if (player.tickCount % 20 != 0) return;

        initializeIfNeeded(stack);

        int currentValue = SealCapacityUtil.getCapacity(stack);
        // The isAwakened test makes this fire once; later ticks above the threshold do nothing.
        if (currentValue >= SealCapacityUtil.CAPACITY_THRESHOLD && !isAwakened(stack)) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            FacelessSealHandler.updateMaskSlots(player, stack);
            playCompleteSound(player);
        }
    }
}
