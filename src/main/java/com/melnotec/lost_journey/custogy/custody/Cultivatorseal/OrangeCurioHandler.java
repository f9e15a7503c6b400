/*
 * Sets the player's absorption from the quality of a worn orange curio while fragrance is active,
 * and zeroes it when fragrance ends while an orange is still worn. Absorption is one shared number
 * rather than a keyed modifier, so these handlers overwrite it instead of adding to it. Each
 * clearing path is limited to cases tied to the orange. Adding fragrance sets the value. Curio
 * changes involving an orange, login, respawn and dimension changes call refreshAbsorption, which
 * gets the item that left the slot so it can decide whether to clear.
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 无尽橙子饰品放效果处理器
 * 功能：监听饰品变化，给有清香效果的玩家设置橙子对应的伤害吸收
 * 品质加成：铁5点，金10点，钻石20点
 * 仅当装备橙子饰品且有清香效果时生效
 */
@EventBusSubscriber(modid = "lost_journey")
public class OrangeCurioHandler {

    // 品质常量
    private static final int QUALITY_IRON = 1;
    /**
     * Only qualities 1 to 3 map to a nonzero amount in getAbsorptionAmount.
     */
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * 当效果添加时触发
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 检查是否是清香效果（使用Holder比较）
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        // Only fragrance reaches applyAbsorption, so that method never checks the effect itself.
        if (!event.getEffectInstance().is(fragranceHolder)) return;

        // 检查是否有橙子饰品
        applyAbsorption(player);
    }

    /**
     * 当效果过期时触发
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 检查是否是清香效果
        if (event.getEffectInstance().getEffect().value() != ModEffects.FRAGRANCE.get()) return;

        // 清除吸收 (the orange's: with no orange worn, absorption from elsewhere stays)
        if (findOrangeCurio(player).isPresent()) player.setAbsorptionAmount(0);
    }

    /**
     * Fragrance taken off before its end (the blueberry using it up, milk) posts Remove, not Expired.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        if (event.getEffect().value() != ModEffects.FRAGRANCE.get()) return;
        // Same rule as on expiry: zeroing only happens while an orange is worn, so absorption from
        // other sources survives otherwise.
        if (findOrangeCurio(player).isPresent()) player.setAbsorptionAmount(0);
    }

    /**
     * 应用吸收值（如果装备了饰品）
     */
    private static void applyAbsorption(ServerPlayer player) {
        Optional<ItemStack> orangeOpt = findOrangeCurio(player);
        if (orangeOpt.isEmpty()) return;

        ItemStack orange = orangeOpt.get();
        // Quality decides the amount; below 1 nothing is set and the current absorption stays.
        int quality = ModCompat.getFoodQuality(orange);

        if (quality >= QUALITY_IRON) {
            float absorption = getAbsorptionAmount(quality);
            // Overwrites rather than adds. For example, a player holding 4 absorption who gains
            // fragrance with a gold orange ends at 10, not 14.
            player.setAbsorptionAmount(absorption);
            // The amount is cast to int only for the log message.
            lost_journey.LOGGER.debug("[橙子饰品] 玩家 {} 获得清香，设置{}点伤害吸收，品质: {}",
                    player.getName().getString(), (int) absorption, quality);
        }
    }

    /**
     * 当饰品栏发生变化时触发
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // A curio change on either side that involves an orange goes on with the item that left
        // the slot, which refreshAbsorption uses to decide whether to clear.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        // Only a change of an orange curio: another curio's change (a seal's data) must not wipe other absorption.
        if (!isOrangeItem(event.getFrom()) && !isOrangeItem(event.getTo())) return;

        // 重新评估吸收状态
        refreshAbsorption(player, event.getFrom());
    }

    /**
     * 当玩家登录时触发
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Passing an empty stack as the item that left means login can set absorption but never
        // zeroes it; respawn and dimension changes do the same.
        refreshAbsorption(player, ItemStack.EMPTY);
    }

    /**
     * 当玩家重生时触发
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refreshAbsorption(player, ItemStack.EMPTY);
    }

    /**
     * 当玩家切换维度时触发
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refreshAbsorption(player, ItemStack.EMPTY);
    }

    /**
     * 刷新吸收状态
     */
    private static void refreshAbsorption(ServerPlayer player, ItemStack left) {
        // 检查玩家是否有清香效果
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        boolean hasFragrance = player.hasEffect(fragranceHolder);

        // Without fragrance the method ends without touching absorption, because the final check
        // also requires fragrance.
        if (hasFragrance) {
            // 有清香效果，检查是否有橙子饰品
            Optional<ItemStack> orangeOpt = findOrangeCurio(player);
            // If the orange was just unequipped, no orange is found here (unless another slot
            // holds one), and control reaches the final check with that orange as the item that
            // left.
            if (orangeOpt.isPresent()) {
                ItemStack orange = orangeOpt.get();
                int quality = ModCompat.getFoodQuality(orange);

                if (quality >= QUALITY_IRON) {
                    float absorption = getAbsorptionAmount(quality);
                    player.setAbsorptionAmount(absorption);
                    // Returning keeps the final clearing check from running after a value was set.
                    return;
                }
            }
        }

        // 没有效果或没有橙子饰品，清除吸收: only what an orange that just left gave under
        // fragrance; absorption from elsewhere stays.
        if (hasFragrance && isOrangeItem(left)) player.setAbsorptionAmount(0);
    }

    /**
     * 查找玩家身上的无尽橙子饰品
     */
    private static Optional<ItemStack> findOrangeCurio(ServerPlayer player) {
        // Takes the first orange found in any curio slot; no Curios inventory gives an empty
        // result.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isOrangeItem(s))
                        .map(SlotResult::stack));
    }

    /**
     * 检查物品是否是无尽橙子
     */
    private static boolean isOrangeItem(ItemStack stack) {
        if (stack.isEmpty()) return false;

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matched by registry namespace and path strings, so no reference to the item's class is
        // needed.
        return itemId != null
                && "kaleidoscope_orchard".equals(itemId.getNamespace())
                && "orange".equals(itemId.getPath());
    }

    /**
     * 获取伤害吸收值
     */
    private static float getAbsorptionAmount(int quality) {
        // Returned values are absorption points. For example, diamond's 20 equals ten hearts of
        // absorption.
        return switch (quality) {
            case QUALITY_IRON -> 5.0f;      // 铁：5点
            case QUALITY_GOLD -> 10.0f;     // 金：10点
            case QUALITY_DIAMOND -> 20.0f;  // 钻石：20点
            default -> 0.0f;
        };
    }
}
