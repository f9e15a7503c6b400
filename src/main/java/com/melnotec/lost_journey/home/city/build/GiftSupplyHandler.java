/*
 * Hands out divine gift scrolls after a raid victory, one scroll per gift supply level, into the
 * lord's town-center barrel. Each scroll is a new item carrying one randomly chosen gift id. It
 * also gets the matching custom model data when there is one, and gift data written by
 * DivineGiftHelper. Scrolls go one at a time through addToBarrel into the first empty slot, or are
 * dropped above the barrel when no slot is free.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;
import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;
import com.melnotec.lost_journey.lost_journey;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_journey")
public class GiftSupplyHandler {
    /**
     * Shared across raids, and each pick is independent, so a level-2 reward can hold two scrolls
     * with the same gift.
     */
    private static final Random RANDOM = new Random();
    /**
     * The pool of gift ids, from which each scroll draws one with equal chance.
     */
    private static final List<String> GIFT_IDS = List.of("holy_strike", "holy_hand", "blaze_strike", "devourer_flame");

    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int giftLevel = cityData.getLevel("gift_supply");
        // Only levels 1 and 2 give a reward, and the level is also the number of scrolls handed
        // out.
        if (giftLevel < 1 || giftLevel > 2) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        for (int i = 0; i < giftLevel; i++) {
            String giftId = GIFT_IDS.get(RANDOM.nextInt(GIFT_IDS.size()));
            ItemStack gift = new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get(), 1);

            // 设置 CustomModelData
            int modelData = divinegiftitem.getModelDataForGift(giftId);
            // A model value of 0 is treated as none, so the custom model data component is left
            // unset.
            if (modelData != 0) {
                gift.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(modelData));
            }

            // 设置神赐数据
            DivineGiftHelper.setGift(gift, giftId, 1);

            addToBarrel(barrel, gift, level, barrelPos);
        }
        // Marked once after all scrolls are placed, which covers every setItem call made by
        // addToBarrel.
        barrel.setChanged();
    }

    /**
     * Puts a copy of the stack into the first empty slot and never merges with existing stacks, so
     * each scroll takes its own slot. When no slot is empty, the copy is spawned as an item entity
     * above the barrel.
     */
    private static void addToBarrel(BarrelBlockEntity barrel, ItemStack stack, ServerLevel level, BlockPos pos) {
        for (int i = 0; i < barrel.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                barrel.setItem(i, stack.copy());
                return;
            }
        }
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, stack.copy()));
    }
}
