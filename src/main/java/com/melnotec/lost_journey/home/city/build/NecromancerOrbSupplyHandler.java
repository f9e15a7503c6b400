/*
 * Rewards a raid victory with necromancer orbs placed in the lord's town-center barrel, according
 * to the orb supply level in the lord's city data. Level 1 gives one normal orb, level 2 gives two
 * normal orbs, and level 3 gives two normal plus two reinforced orbs. Each orb is a separate
 * single item that addToBarrel puts in its own empty slot or drops above the barrel. The barrel is
 * marked changed once at the end.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;
import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.event.RaidVictoryEvent;
import com.melnotec.lost_journey.lost_journey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_journey")
public class NecromancerOrbSupplyHandler {
    @SubscribeEvent
    public static void onRaidVictory(RaidVictoryEvent event) {
        ServerLevel level = event.getLevel();
        UUID lordUUID = event.getLordUUID();
        if (lordUUID == null) return;

        CityBuildingData.PlayerCityData cityData = CityBuildingData.get(level).get(lordUUID);
        if (cityData == null) return;

        int orbLevel = cityData.getLevel("necromancer_orb_supply");
        // Levels outside 1 to 3 produce nothing.
        if (orbLevel < 1 || orbLevel > 3) return;

        BlockPos barrelPos = TownCenterSavedData.get(level).getPlayerCenter(lordUUID);
        if (barrelPos == null) return;

        BlockEntity be = level.getBlockEntity(barrelPos);
        if (!(be instanceof BarrelBlockEntity barrel)) return;

        // 普通灵魂球数量
        int normalCount = (orbLevel >= 2) ? 2 : 1;
        // Each orb is added on its own, so two orbs take two slots rather than forming one stack.
        for (int i = 0; i < normalCount; i++) {
            ItemStack orb = new ItemStack(lost_journey.NECROMANCER_ORB.get(), 1);
            addToBarrel(barrel, orb, level, barrelPos);
        }

        // 强化灵魂球（Lv3 时 2 个）
        if (orbLevel >= 3) {
            for (int i = 0; i < 2; i++) {
                ItemStack reinforced = new ItemStack(lost_journey.REINFORCED_NECROMANCER_ORB.get(), 1);
                addToBarrel(barrel, reinforced, level, barrelPos);
            }
        }
        // One call after all orbs are added covers every setItem made by addToBarrel.
        barrel.setChanged();
    }

    /**
     * Places a copy into the first empty slot only, without merging into matching stacks. The
     * stack passed in is not modified here.
     */
    private static void addToBarrel(BarrelBlockEntity barrel, ItemStack stack, ServerLevel level, BlockPos pos) {
        for (int i = 0; i < barrel.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = barrel.getItem(i);
            if (slot.isEmpty()) {
                barrel.setItem(i, stack.copy());
                return;
            }
        }
        // 满了则掉在地上
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, stack.copy()));
    }
}
