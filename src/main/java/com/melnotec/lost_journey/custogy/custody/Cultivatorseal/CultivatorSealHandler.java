/*
 * Tracks crop discoveries on the first cultivator seal worn in any curio slot and turns the seal's
 * cultivation value into two transient attribute modifiers. One modifier adds slots to the "crop"
 * curio stack. The other raises the damage-taken multiplier once the seal is awakened and its
 * value is above 50. Curio changes and item pickups trigger refreshes, and the public refresh,
 * remove and finish methods can also be called directly. Each modifier has a fixed ID and is
 * removed before it is re-added, so a player never carries more than one of each.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class CultivatorSealHandler {
    private static final ResourceLocation SLOT_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "cultivator_slots");
    private static final ResourceLocation AWAKENED_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "cultivator_awakened_bonus");

    /**
     * Each milestone the value reaches adds one slot, so order does not matter. A value of 12
     * passes 1, 5 and 10 and gives 3 slots, and any value of 40 or more gives all 7.
     */
    private static final int[] SLOT_MILESTONES = {1, 5, 10, 15, 20, 30, 40};

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Registers the crop data for reloads, because isCropItem in the pickup handler depends on
        // it.
        event.addListener(new CultivatorCropData());
    }

    /**
     * Gives an empty result when the player has no curios inventory or wears no seal. When several
     * seals are worn, only the first match is used.
     */
    private static Optional<ItemStack> findCultivatorSeal(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CultivatorSeal)
                        .map(SlotResult::stack));
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A missing seal becomes null, so updateExtraSlots clears the slot modifier when the seal
        // is unequipped.
        ItemStack seal = findCultivatorSeal(player).orElse(null);
        updateExtraSlots(player, seal);
    }

    public static void updateExtraSlots(ServerPlayer player, ItemStack seal) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            inv.getStacksHandler("crop").ifPresent(stacks -> {
                // The modifier is cleared before the seal is checked. That way, a null or empty
                // seal leaves no extra crop slots, and a new value replaces the old one.
                stacks.removeModifier(SLOT_MOD_ID);
                if (seal == null || seal.isEmpty()) return;
                int value = CultivatorSeal.getCultivationValue(seal);
                int slots = 0;
                for (int milestone : SLOT_MILESTONES) {
                    if (value >= milestone) slots++;
                }
                // A value below 1 meets no milestone and adds no modifier.
                if (slots > 0) {
                    stacks.addTransientModifier(new AttributeModifier(SLOT_MOD_ID, slots, AttributeModifier.Operation.ADD_VALUE));
                }
            });
        });
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack pickedUp = event.getOriginalStack();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(pickedUp.getItem());
        if (itemId == null) return;
        if (CultivatorCropData.isCropItem(itemId)) {
            // The full "namespace:path" form is the key passed to the seal's crop record.
            String cropId = itemId.toString();
            tryAddCrop(player, cropId);
        }
    }

    private static void tryAddCrop(ServerPlayer player, String cropId) {
        ItemStack seal = findCultivatorSeal(player).orElse(null);
        // Pickups are ignored when no seal is worn.
        if (seal == null) return;
        // Runs before tryAddCrop so that the seal's data exists before a crop is added to it.
        CultivatorSeal.initializeIfNeeded(seal);
        // The message and both refreshes happen only when tryAddCrop returns true.
        if (CultivatorSeal.tryAddCrop(seal, cropId)) {
            int newValue = CultivatorSeal.getCultivationValue(seal);
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§a[耕种者] 发现新作物！耕种值: " + newValue));
            updateExtraSlots(player, seal);
            refreshAwakenedBonus(player, seal);
        }
    }

    /**
     * 觉醒加成：封印已觉醒且耕种值大于50时，为自定义受伤倍率属性添加修饰符。
     * 封印为空时不做任何处理。
     */
    public static void refreshAwakenedBonus(ServerPlayer player, ItemStack seal) {
        // Returns without touching the damage modifier. removeBonuses is the method that clears it
        // when no seal is available.
        if (seal == null || seal.isEmpty()) {
            return;
        }
        if (!CultivatorSeal.isAwakened(seal)) {
            removeAwakenedBonus(player);
            return;
        }
        int value = CultivatorSeal.getCultivationValue(seal);
        // A value of exactly 50 takes the else branch, so the bonus starts at 51.
        if (value > 50) {
            // 使用自定义受伤倍率
            AttributeInstance attr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
            if (attr != null) {
                // The old modifier is removed first, so the add below does not collide with one
                // already under the same ID.
                attr.removeModifier(AWAKENED_MOD_ID);
                attr.addTransientModifier(new AttributeModifier(
                        AWAKENED_MOD_ID,
                        1.0,  // 受伤倍率 +1.0
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        } else {
            removeAwakenedBonus(player);
        }
    }

    private static void removeAwakenedBonus(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (attr != null) {
            attr.removeModifier(AWAKENED_MOD_ID);
        }
    }

    /**
     * Refreshes slots first and then the awakened bonus, from the same seal stack.
     */
    public static void refreshAllBonuses(ServerPlayer player, ItemStack seal) {
        updateExtraSlots(player, seal);
        refreshAwakenedBonus(player, seal);
    }

    /**
     * Clears both modifiers by ID, so it works without a seal stack.
     */
    public static void removeBonuses(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("crop").ifPresent(stacks -> stacks.removeModifier(SLOT_MOD_ID)));
        removeAwakenedBonus(player);
    }
    /**
     * Sets the seal's extra value to 20, forces awakening and then refreshes both modifiers.
     * Returns silently when no seal is worn.
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findCultivatorSeal(player).orElse(null);
        if (seal == null) return;

        // 设置 awakened_extra = 20
        CultivatorSeal.initializeIfNeeded(seal);
        // Reads the tag after initialization, so it is the initialized tag that is modified and
        // saved.
        CompoundTag tag = CultivatorSeal.getTag(seal);
        tag.putInt("awakened_extra", 20);
        CultivatorSeal.saveTag(seal, tag);

        // 强制觉醒（调用通用工具类）
        SealCapacityUtil.forceAwaken(seal, CultivatorSeal.KEY_AWAKENED);

        // 刷新槽位与属性
        updateExtraSlots(player, seal);
        refreshAwakenedBonus(player, seal);

        // 播放达成音效
        SealCapacityUtil.playAchievementSound(player);

        // Passing true shows the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.literal(
                "§6[指令] 耕种者封印觉醒已完成。"), true);
    }
}
