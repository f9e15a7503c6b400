/*
 * Raises a server player's max health by a fraction of its base while wheat is worn in a curio
 * slot, with the fraction set by the wheat's food quality. refreshWheatEffects removes the
 * modifier under HEALTH_MODIFIER_ID, then adds it back if wheat is present. It is called on curio
 * change, respawn, dimension change and login. The id differs from the tomato handler's, so the
 * two bonuses are separate modifiers and can both be present.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 小麦饰品处理器 -
 * 品质决定生命上限的百分比增幅。
 */
@EventBusSubscriber(modid = "lost_journey")
public class WheatCurioHandler {

    // ==================== 品质等级常量 ====================

    private static final int QUALITY_IRON = 1;
    /**
     * Only getHealthPercent reads these. Qualities outside 1 to 3 add nothing.
     */
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // ==================== 属性修改器 ====================

    private static final ResourceLocation HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "wheat_health_bonus");

    // ==================== 核心逻辑 ====================

    /**
     * 饰品栏变化时刷新百分比生命上限加成。
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Removing or swapping wheat in any curio slot rechecks the bonus right away.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshWheatEffects(player);
    }

    /**
     * 玩家重生时刷新百分比生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Transient modifiers are not saved, so the same recheck also runs on respawn, dimension
        // change and login.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshWheatEffects(player);
    }

    /**
     * 玩家切换维度时刷新百分比生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshWheatEffects(player);
    }

    /**
     * 玩家登录时刷新百分比生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshWheatEffects(player);
    }

    /**
     * 刷新小麦的生命上限加成（百分比）。
     * 铁品 +5%、金品 +10%、钻品 +15%
     */
    private static void refreshWheatEffects(ServerPlayer player) {
        // Example: with base max health 20 and no flat bonuses, gold wheat adds 20 * 0.10 = 2 max
        // health. With no wheat, only the removal below takes effect.
        Optional<ItemStack> wheatOpt = findWheatCurio(player);

        // 始终先移除旧的生命加成修改器
        removeHealthModifier(player);

        // 如果装备了小麦，则应用生命百分比加成
        if (wheatOpt.isPresent()) {
            ItemStack wheat = wheatOpt.get();
            int quality = ModCompat.getFoodQuality(wheat);

            // ===== 百分比生命加成（相对于原始生命值）=====
            double healthPercent = getHealthPercent(quality);
            if (healthPercent > 0) {
                AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
                if (healthAttr != null) {
                    AttributeModifier modifier = new AttributeModifier(
                            HEALTH_MODIFIER_ID,
                            healthPercent,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE  // ← 百分比运算！
                    );
                    healthAttr.addTransientModifier(modifier);
                }
            }

            // This also logs when quality gives no bonus, showing 0%.
            lost_journey.LOGGER.debug("[小麦饰品] 玩家 {} 佩戴小麦 - 品质: {}, 生命+{}%",
                    player.getName().getString(), quality, (int)(healthPercent * 100));
        }
    }

    // ==================== 饰品检测 ====================

    /**
     * 从 Curios 饰品栏中查找小麦。
     * 使用 Items.WHEAT 直接对比。
     */
    private static Optional<ItemStack> findWheatCurio(ServerPlayer player) {
        // Matches vanilla wheat by item identity, and only the first matching slot counts.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.WHEAT)
                        .map(SlotResult::stack));
    }

    // ==================== 品质数值 ====================

    /**
     * 根据品质返回百分比生命上限加成。
     * 铁品 5%、金品 10%、钻品 15%
     */
    private static double getHealthPercent(int quality) {
        // The result is a fraction for ADD_MULTIPLIED_BASE, so 0.05 means +5% of base. Any other
        // quality returns 0, and refreshWheatEffects then adds no modifier.
        return switch (quality) {
            case QUALITY_IRON -> 0.05;      // 5% 生命增幅
            case QUALITY_GOLD -> 0.10;      // 10% 生命增幅
            case QUALITY_DIAMOND -> 0.15;   // 15% 生命增幅

            default -> 0;
        };
    }

    /**
     * 移除玩家的生命上限加成修改器。
     */
    private static void removeHealthModifier(ServerPlayer player) {
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(HEALTH_MODIFIER_ID);
        }
    }
}
