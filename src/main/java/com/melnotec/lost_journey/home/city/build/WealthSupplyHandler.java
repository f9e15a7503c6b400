/*
 * Pays creeper coins into a lord's barrel each time a raid victory event names that lord, in an
 * amount set by the lord's "wealth_supply" building level. The barrel position comes from
 * TownCenterSavedData, and the coin item itself is built and recognised through ModCompat. The
 * handler fills empty slots and tops up existing coin stacks in slot order, then drops any
 * remainder as item entities above the barrel. An event with no lord, no city record, no recorded
 * center or no barrel block entity produces nothing.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * 财富生产处理器——领主赢得袭击后将哥币投送到失落核心绑定的木桶。
 *
 * 哥币数量：
 *   升级1：1
 *   升级2：3
 *   升级3：8
 *   升级4：15
 *   升级5：30
 *   升级6：50
 *   升级7：100
 *
 * 木桶未绑定时静默跳过产出。
 * 木桶空间不足时产出掉落在木桶附近。
 */
@EventBusSubscriber(modid = "lost_journey")
public class WealthSupplyHandler {

    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level  = event.getLevel();
        UUID        lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData =
                CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("wealth_supply");
        // The range check keeps guildLevel a valid index into the eight-entry rewards table. For
        // example, level 6 reads 50 coins.
        if (guildLevel < 1 || guildLevel > 7) return;

        final int[] rewards = {0, 1, 3, 8, 15, 30, 50, 100};
        int coinAmount = rewards[guildLevel];
        if (coinAmount <= 0) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack coinStack = ModCompat.createGoldCreeperCoinStack(coinAmount);
        // An empty stack means ModCompat produced no coin item, so nothing is paid and the barrel
        // is left untouched.
        if (coinStack.isEmpty()) return;

        // 尝试填入木桶剩余空间
        for (int i = 0; i < barrel.getContainerSize() && !coinStack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(coinStack.getCount(), coinStack.getMaxStackSize());
                // A fresh coin stack is created for each empty slot instead of reusing coinStack.
                // This keeps coinStack as the running remainder that shrink counts down.
                barrel.setItem(i, ModCompat.createGoldCreeperCoinStack(toPut));
                coinStack.shrink(toPut);
            } else if (ModCompat.isGoldCreeperCoin(slot) &&
                       slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(coinStack.getCount(), space);
                slot.grow(toAdd);
                coinStack.shrink(toAdd);
            }
        }

        // 剩余掉落在木桶上方
        while (!coinStack.isEmpty()) {
            // Splitting at the coin's max stack size keeps each dropped entity within one legal
            // stack, and the loop ends once split has emptied coinStack.
            level.addFreshEntity(new ItemEntity(level,
                    barrelPos.getX() + 0.5, barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5,
                    coinStack.split(coinStack.getMaxStackSize())));
        }

        // grow edits slot stacks in place, so the barrel is marked changed explicitly to have its
        // new contents saved.
        barrel.setChanged();
    }
}
