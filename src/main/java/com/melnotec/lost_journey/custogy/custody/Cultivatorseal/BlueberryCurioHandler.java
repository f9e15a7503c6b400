/*
 * Trims the fragrance effect on a server player whenever speed or jump boost is added and a
 * blueberry is worn in a curio slot. The handler runs a chain of early exits: effect type, worn
 * blueberry, item cooldown, food quality and then an active fragrance. Only when all of these pass
 * does it start the 200-tick cooldown and shorten fragrance by a quality-based number of ticks.
 * When the cut reaches zero or below, fragrance is removed and health is restored to maximum
 * instead.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 蓝莓饰品清香减免效果处理器
 *
 * 当玩家获得移速（speed）或跳跃提升（jump_boost）效果时触发。
 * 如果饰品栏中佩戴了蓝莓，则根据食材品质减少清香效果时长。
 * 铁品质减少8秒，金品质减少16秒，钻石品质减少24秒；若清香被完全消耗则回满血。
 * 触发效果后蓝莓进入10秒技能冷却。
 */
@EventBusSubscriber(modid = "lost_journey")
public class BlueberryCurioHandler {

    /**
     * Quality levels as read through ModCompat.getFoodQuality; these are the only values
     * getReduceTicks maps to a nonzero cut.
     */
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // 技能冷却时间（200 ticks = 10秒）
    private static final int COOLDOWN_TICKS = 200;

    /**
     * 监听效果添加事件
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 只处理速度和跳跃提升效果
        MobEffectInstance added = event.getEffectInstance();
        if (!added.is(MobEffects.MOVEMENT_SPEED) && !added.is(MobEffects.JUMP)) {
            return;
        }

        // 查找饰品栏中的蓝莓
        Optional<ItemStack> blueberryOpt = findBlueberryCurio(player);
        if (blueberryOpt.isEmpty()) return;

        ItemStack blueberry = blueberryOpt.get();
        Item blueberryItem = blueberry.getItem();

        // 检查是否在冷却中
        if (player.getCooldowns().isOnCooldown(blueberryItem)) return;

        int quality = ModCompat.getFoodQuality(blueberry);
        // A value below 1, such as 0, stops here with no cooldown. A value above 3 passes, maps to
        // 0 ticks, still starts the cooldown and re-adds fragrance unchanged.
        if (quality < QUALITY_IRON) return;

        // 检查是否有清香效果
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        MobEffectInstance fragrance = player.getEffect(fragranceHolder);
        if (fragrance == null) return;

        // 设置冷却
        player.getCooldowns().addCooldown(blueberryItem, COOLDOWN_TICKS);

        // 计算减免时长
        int reduceTicks = getReduceTicks(quality);
        int newDuration = fragrance.getDuration() - reduceTicks;

        // Example: gold quality cuts 320 ticks, so fragrance at 300 ticks gives -20 and takes this
        // branch, while 1000 ticks leaves 680.
        if (newDuration <= 0) {
            // 清香被完全消耗，回满血
            player.removeEffect(fragranceHolder);
            player.setHealth(player.getMaxHealth());
            lost_journey.LOGGER.debug("[蓝莓饰品] 玩家 {} 清香被完全消耗，已回满血", player.getName().getString());
        } else {
            // 减少清香时长
            player.removeEffect(fragranceHolder);
            player.addEffect(new MobEffectInstance(fragranceHolder, newDuration,
                    fragrance.getAmplifier(), fragrance.isAmbient(), fragrance.isVisible(), fragrance.showIcon()));
            lost_journey.LOGGER.debug("[蓝莓饰品] 玩家 {} 清香减少{}秒，剩余{}秒",
                    player.getName().getString(), reduceTicks / 20, newDuration / 20);
        }
    }

    /**
     * Only the first matching curio is used, so with several blueberries worn, that one's quality
     * decides. The result is empty when the player has no curios inventory.
     */
    private static Optional<ItemStack> findBlueberryCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isBlueberryItem(s))
                        .map(SlotResult::stack));
    }

    /**
     * Matched by the registry id kaleidoscope_orchard:blueberry; empty stacks are rejected before
     * the lookup.
     */
    private static boolean isBlueberryItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "kaleidoscope_orchard".equals(itemId.getNamespace())
                && "blueberry".equals(itemId.getPath());
    }

    /**
     * Seconds times 20 ticks: iron 160, gold 320, diamond 480.
     */
    private static int getReduceTicks(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 8 * 20;
            case QUALITY_GOLD -> 16 * 20;
            case QUALITY_DIAMOND -> 24 * 20;
            default -> 0;
        };
    }
}
