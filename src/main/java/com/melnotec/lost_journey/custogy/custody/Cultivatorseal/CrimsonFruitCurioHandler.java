/*
 * When a player damages a living entity, a worn crimson fruit cuts the target's remaining fire
 * resistance by 3, 6 or 12 seconds according to food quality. The check runs on the target's
 * incoming-damage event and takes the player from the damage source's causing entity. It then
 * either re-adds a shorter copy of the effect or removes the effect outright when the cut uses it
 * up.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 绯红果实饰品效果处理器
 *
 * 处理绯红果实在饰品栏中时触发的效果：
 * - 玩家攻击目标时，削减目标的火焰抗性: 3/6/12秒（铁/金/钻）
 */
@EventBusSubscriber(modid = "lost_journey")
public class CrimsonFruitCurioHandler {

    // 品质常量
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;

        // 检查攻击者是否为玩家
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        // 查找饰品栏中的绯红果实
        Optional<ItemStack> fruitOpt = findCrimsonFruitCurio(player);
        if (fruitOpt.isEmpty()) return;

        int quality = ModCompat.getFoodQuality(fruitOpt.get());
        int reduction = getDurationReduction(quality);
        // Quality outside 1 to 3 gives 0 and ends here, before the target is inspected.
        if (reduction <= 0) return;

        // 检查目标是否有火焰抗性效果
        Holder<MobEffect> fireResHolder = MobEffects.FIRE_RESISTANCE;
        MobEffectInstance fireRes = event.getEntity().getEffect(fireResHolder);
        if (fireRes == null) return;

        // 减少火焰抗性剩余时间
        int newDuration = fireRes.getDuration() - reduction * 20; // 秒转换为tick
        if (newDuration > 0) {
            // Amplifier, ambient, particle and icon flags are carried over, so only the duration
            // changes.
            MobEffectInstance newInstance = new MobEffectInstance(
                    fireRes.getEffect(), newDuration, fireRes.getAmplifier(),
                    fireRes.isAmbient(), fireRes.isVisible(), fireRes.showIcon());
            // 先移除旧效果，否则较短的时长不会覆盖现有效果
            event.getEntity().removeEffect(fireResHolder);
            event.getEntity().addEffect(newInstance);
        } else {
            event.getEntity().removeEffect(fireResHolder);
        }

        // Logs the requested seconds, even when the target had fewer left and the effect was
        // removed.
        lost_journey.LOGGER.debug("[绯红果实] 玩家 {} 削减目标火焰抗性 {}秒",
                player.getName().getString(), reduction);
    }

    /**
     * The first matching curio decides the quality; the result is empty when the player has no
     * curios inventory.
     */
    private static Optional<ItemStack> findCrimsonFruitCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isCrimsonFruitItem(s))
                        .map(SlotResult::stack));
    }

    /**
     * Matched by the registry id kaleidoscope_nether:crimson_fruit; empty stacks are rejected
     * before the lookup.
     */
    private static boolean isCrimsonFruitItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "kaleidoscope_nether".equals(itemId.getNamespace())
                && "crimson_fruit".equals(itemId.getPath());
    }

    private static int getDurationReduction(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 3;
            case QUALITY_GOLD -> 6;
            case QUALITY_DIAMOND -> 12;
            default -> 0;
        };
    }
}
