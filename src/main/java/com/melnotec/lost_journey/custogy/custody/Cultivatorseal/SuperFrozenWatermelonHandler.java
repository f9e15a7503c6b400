/*
 * Cuts freeze damage taken by a server player who wears the super frozen watermelon in a curio
 * slot, scaled by its food quality. The amount in the incoming-damage event is changed in place,
 * so only the reduced value continues.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 超级冰镇西瓜饰品处理器 -
 * 当饰品栏装备超级冰镇西瓜时，根据品质降低冰冻伤害。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SuperFrozenWatermelonHandler {

    /**
     * 实体受到冰冻伤害时，检查饰品栏中是否装备了超级冰镇西瓜。
     * 根据品质降低伤害。
     */
    @SubscribeEvent
    public static void onFreezeDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the FREEZE damage type is affected; every other source passes through unchanged.
        if (!event.getSource().is(DamageTypes.FREEZE)) return;

        // 在饰品栏中查找超级冰镇西瓜
        Optional<ItemStack> watermelonOpt = findWatermelon(player);

        if (watermelonOpt.isEmpty()) return;

        int quality = ModCompat.getFoodQuality(watermelonOpt.get());
        // Example: 5.0 freeze damage with a gold watermelon becomes 5.0 * 0.7 = 3.5. An unknown
        // quality gives 0.0 and returns early below.
        double reduction = switch (quality) {
            case 1 -> 0.20;  // 铁品：冰冻伤害减少20%
            case 2 -> 0.30;  // 金品：冰冻伤害减少30%
            case 3 -> 0.40;  // 钻品：冰冻伤害减少40%
            default -> 0.0;
        };

        if (reduction <= 0) return;

        float original = event.getAmount();
        event.setAmount(original * (float) (1.0 - reduction));
    }

    private static Optional<ItemStack> findWatermelon(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == lost_journey.SUPER_FROZEN_WATERMELON.get())
                        .map(SlotResult::stack));
    }
}
