/*
 * Gives gunpowder to the lord's town-center barrel on each raid victory, with the amount taken
 * from the gunpowder supply level in the lord's city data. The barrel must be the block entity at
 * the lord's saved center position, and any failed lookup ends the handler with no reward.
 * Gunpowder is merged into or placed in barrel slots in index order. What is left over is dropped
 * above the barrel.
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
public class GunpowderSupplyHandler {
    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("gunpowder_supply");
        // Values outside 1 to 6 would fall outside the table, so they return early.
        if (guildLevel < 1 || guildLevel > 6) return;

        // Levels 1 to 6 give 10, 20, 35, 55, 85 and 128; index 0 pads the table so the level can
        // index it directly.
        int[] rewards = {0, 10, 20, 35, 55, 85, 128};
        int amount = rewards[guildLevel];
        if (amount <= 0) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack stack = new ItemStack(Items.GUNPOWDER, amount);
        // 按槽位顺序：空槽直接放入，同类未满则合并
        for (int i = 0; i < barrel.getContainerSize() && !stack.isEmpty(); i++) {
            // For example, with 35 gunpowder and slot 0 holding 60 gunpowder, slot 0 takes 4 and
            // the first empty slot after it takes 31.
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(stack.getCount(), stack.getMaxStackSize());
                barrel.setItem(i, new ItemStack(Items.GUNPOWDER, toPut));
                stack.shrink(toPut);
            } else if (slot.is(Items.GUNPOWDER) && slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(stack.getCount(), space);
                slot.grow(toAdd);
                stack.shrink(toAdd);
            }
        }
        // Each entity gets at most one stack, so level 6 with a full barrel drops two entities of
        // 64.
        while (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, barrelPos.getX() + 0.5,
                    barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5, stack.split(stack.getMaxStackSize())));
        }
        // Needed so that stacks grown in place are saved along with the newly set slots.
        barrel.setChanged();
    }
}
