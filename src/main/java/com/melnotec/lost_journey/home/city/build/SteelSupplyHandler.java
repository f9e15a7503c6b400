/*
 * Pays iron blocks into a lord's barrel each time a raid victory event names that lord, in an
 * amount set by the lord's "steel_supply" building level. The barrel position comes from
 * TownCenterSavedData. The handler fills empty barrel slots and tops up existing iron-block
 * stacks, then drops whatever does not fit as item entities above the barrel. An event with no
 * lord, no city record, no recorded center or no barrel block entity at that spot produces
 * nothing.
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

/**
 * 钢铁供应处理器——领主赢得袭击后自动产出铁块到失落核心绑定的木桶。
 *
 * 铁块数量：
 *   升级1：25铁块
 *   升级2：55铁块
 *   升级3：85铁块
 *   升级4：128铁块
 *   升级5：192铁块
 *
 * 木桶未绑定时静默跳过产出。
 * 木桶空间不足时产出掉落在木桶附近。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SteelSupplyHandler {

    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level  = event.getLevel();
        UUID        lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData =
                CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int guildLevel = cityData.getLevel("steel_supply");
        // The range check keeps guildLevel a valid index into the six-entry rewards table, and
        // index 0 is never read.
        if (guildLevel < 1 || guildLevel > 5) return;

        // 升级1=25, 升级2=55, 升级3=85, 升级4=128, 升级5=192
        final int[] rewards = {0, 25, 55, 85, 128, 192};
        int amount = rewards[guildLevel];
        if (amount <= 0) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        // If the recorded spot no longer holds a barrel block entity, the reward is skipped
        // entirely and nothing is dropped.
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        ItemStack stack = new ItemStack(Items.IRON_BLOCK, amount);

        // 尝试填入木桶剩余空间
        for (int i = 0; i < barrel.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                int toPut = Math.min(stack.getCount(), stack.getMaxStackSize());
                barrel.setItem(i, new ItemStack(Items.IRON_BLOCK, toPut));
                stack.shrink(toPut);
            } else if (slot.is(Items.IRON_BLOCK) &&
                       slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int toAdd = Math.min(stack.getCount(), space);
                slot.grow(toAdd);
                stack.shrink(toAdd);
            }
        }

        // 剩余掉落在木桶上方
        while (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level,
                    barrelPos.getX() + 0.5, barrelPos.getY() + 1.5, barrelPos.getZ() + 0.5,
                    stack.split(stack.getMaxStackSize())));
        }

        // grow edits slot stacks in place, so the barrel is marked changed explicitly to have its
        // new contents saved.
        barrel.setChanged();
    }
}
