/*
 * Pays a clay-ball reward into a lord's town-center barrel when a raid victory event arrives. The
 * amount depends on the clay guild level in the lord's city data. The barrel is the block entity
 * at the lord's saved town-center position. Clay is spread over the barrel's slots in slot order,
 * and anything that does not fit is dropped as item entities above the barrel.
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
public class ClayGuildHandler {
    /**
     * Indexed by guild level, so level 1 gives 30, level 2 gives 50 and level 3 gives 100; index 0
     * is padding.
     */
    private static final int[] CLAY_REWARDS = {0, 30, 50, 100};

    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("clay_guild");
        // The range check keeps the array index valid, so level 0 or anything above 3 gives
        // nothing.
        if (guildLevel < 1 || guildLevel > 3) return;
        int clayAmount = CLAY_REWARDS[guildLevel];
        if (clayAmount <= 0) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack clayStack = new ItemStack(Items.CLAY_BALL, clayAmount);
        // Slots are taken in index order, so an empty slot is filled before a partly filled clay
        // slot that comes later. For example, with 50 clay and slot 0 holding 40 clay, slot 0
        // takes 24 and the next empty slot takes the other 26.
        for (int i = 0; i < barrel.getContainerSize() && !clayStack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(clayStack.getCount(), clayStack.getMaxStackSize());
                barrel.setItem(i, new ItemStack(Items.CLAY_BALL, toPut));
                clayStack.shrink(toPut);
            } else if (slot.is(Items.CLAY_BALL) && slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(clayStack.getCount(), space);
                slot.grow(toAdd);
                clayStack.shrink(toAdd);
            }
        }
        // Each pass splits off at most one full stack, so a leftover larger than a stack becomes
        // several item entities above the barrel block.
        while (!clayStack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, barrelPos.getX() + 0.5,
                    barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5, clayStack.split(clayStack.getMaxStackSize())));
        }
        // Growing a slot stack in place bypasses setItem, so the barrel must be marked changed for
        // the new counts to be saved.
        barrel.setChanged();
    }
}
