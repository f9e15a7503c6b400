/*
 * Rewards a raid victory with emeralds placed in the lord's town-center barrel. The amount is
 * scaled by the emerald guild level stored in the lord's city data. The barrel is the block entity
 * at the lord's saved town-center position, and if any lookup fails the handler returns with no
 * reward. Emeralds top up or fill barrel slots in index order, and the remainder is dropped above
 * the barrel.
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
public class EmeraldGuildHandler {
    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("emerald_guild");
        // Only levels 1 to 4 index the rewards table below, so index 0 is never read.
        if (guildLevel < 1 || guildLevel > 4) return;

        // Level 1 gives 20 emeralds, level 2 gives 40, level 3 gives 60 and level 4 gives 100.
        int[] rewards = {0, 20, 40, 60, 100};
        int reward = rewards[guildLevel];

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack emeraldStack = new ItemStack(Items.EMERALD, reward);
        // An empty slot takes up to a full stack, and an emerald slot below its maximum is topped
        // up; slots holding other items are skipped. For 100 emeralds into an empty barrel, slot 0
        // gets 64 and slot 1 gets 36.
        for (int i = 0; i < barrel.getContainerSize() && !emeraldStack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(emeraldStack.getCount(), emeraldStack.getMaxStackSize());
                barrel.setItem(i, new ItemStack(Items.EMERALD, toPut));
                emeraldStack.shrink(toPut);
            } else if (slot.is(Items.EMERALD) && slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(emeraldStack.getCount(), space);
                slot.grow(toAdd);
                emeraldStack.shrink(toAdd);
            }
        }
        // Whatever the barrel could not hold is spawned as item entities of at most one stack
        // each.
        while (!emeraldStack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, barrelPos.getX() + 0.5,
                    barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5, emeraldStack.split(emeraldStack.getMaxStackSize())));
        }
        // The barrel must be flagged for saving because grow changes slot stacks without going
        // through setItem.
        barrel.setChanged();
    }
}
