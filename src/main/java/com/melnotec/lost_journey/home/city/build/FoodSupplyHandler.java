/*
 * Delivers bread to the lord's town-center barrel after a raid victory, with the amount set by the
 * food supply level in the lord's city data. A missing lord, city data, center position or barrel
 * makes the handler return without a reward. Bread is merged into existing bread slots or placed
 * in empty ones in slot order. Any excess is spawned as dropped items above the barrel.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_journey")
public class FoodSupplyHandler {
    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("food_supply");
        // Six levels exist, and level 0 or any value above 6 is rejected before it can index the
        // table.
        if (guildLevel < 1 || guildLevel > 6) return;

        // Levels 1 to 6 give 32, 64, 96, 128, 192 and 256 bread; the top level fills exactly four
        // stacks of 64.
        int[] rewards = {0, 32, 64, 96, 128, 192, 256};
        int amount = rewards[guildLevel];
        if (amount <= 0) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack stack = new ItemStack(Items.BREAD, amount);
        // The loop stops early once the bread is used up. For 96 bread in an empty barrel, slot 0
        // takes 64 and slot 1 takes 32.
        for (int i = 0; i < barrel.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(stack.getCount(), stack.getMaxStackSize());
                barrel.setItem(i, new ItemStack(Items.BREAD, toPut));
                stack.shrink(toPut);
            } else if (slot.is(Items.BREAD) && slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(stack.getCount(), space);
                slot.grow(toAdd);
                stack.shrink(toAdd);
            }
        }
        // Splitting by the maximum stack size means each dropped entity carries at most one stack,
        // so 256 bread with a full barrel gives four entities.
        while (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, barrelPos.getX() + 0.5,
                    barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5, stack.split(stack.getMaxStackSize())));
        }
        // Marks the barrel dirty so that in-place grow changes are saved along with the newly set
        // slots.
        barrel.setChanged();
    }
}
