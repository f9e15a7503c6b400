/*
 * Adds a transient max-health modifier while a vanilla potato is worn as a curio, scaled by the
 * potato's quality and by the cultivation value of the first CultivatorSeal curio. Each refresh
 * removes the old modifier and then rebuilds it, so the bonus follows changes to either item.
 * Refreshes run on curio changes involving a potato or a seal, and on login, respawn and dimension
 * change. With no seal the cultivation value is 0, and no modifier is added.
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
 * 土豆饰品效果处理器 - Curios API版本
 *
 * 功能：
 * 1. 品质加成：不同品质土豆提供不同的生命值加成
 * 2. 种田加成：持有修炼印，每1点种田值获得0.6~2.4点额外生命值
 *
 * 计算方式：生命值加成 = 修炼值 × 品质倍率
 *
 */
@EventBusSubscriber(modid = "lost_journey")
public class PotatoCurioHandler {

    // 品质常量
    private static final int QUALITY_NONE = 0;
    /**
     * Quality values come from ModCompat.getFoodQuality; values outside 1 to 3 get a rate of 0.
     */
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // 属性修饰符ID
    private static final ResourceLocation HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "potato_health_bonus");

    /**
     * 监听饰品状态变化事件
     * 当玩家将土豆放入/取出饰品栏时触发
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 只在土豆变化时触发, or the seal's, whose cultivation value the bonus follows
        if (event.getFrom().getItem() != Items.POTATO && event.getTo().getItem() != Items.POTATO
                && !(event.getFrom().getItem() instanceof CultivatorSeal) && !(event.getTo().getItem() instanceof CultivatorSeal)) {
            return;
        }

        // Reached only when either side of the change is a potato or a CultivatorSeal; any other
        // curio change has already returned.
        refreshPotatoEffects(player);
    }

    /**
     * 监听玩家重生事件
     * 重生时重新应用土豆加成
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refreshPotatoEffects(player);
    }

    /**
     * 监听玩家维度切换事件
     * 切换维度时重新应用土豆加成
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refreshPotatoEffects(player);
    }

    /**
     * 监听玩家登录事件
     * 登录时重新应用土豆加成
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refreshPotatoEffects(player);
    }

    /**
     * 刷新土豆所有效果
     */
    private static void refreshPotatoEffects(ServerPlayer player) {
        Optional<ItemStack> potatoOpt = findPotatoCurio(player);

        // 清除旧的生命值加成
        removeHealthModifier(player);

        // The old modifier is gone before this test, so taking the potato off leaves no bonus
        // behind.
        if (potatoOpt.isPresent()) {
            ItemStack potato = potatoOpt.get();
            // Quality is read from the potato stack found in the slot, not from the event's item.
            int quality = ModCompat.getFoodQuality(potato);

            // 应用品质生命值加成（根据玩家修炼值）
            applyQualityHealthBonus(player, quality);

            lost_journey.LOGGER.debug("[土豆饰品] 玩家 {} 佩戴土豆 - 品质: {}",
                player.getName().getString(), quality);
        }
    }

    /**
     * 应用品质生命值加成
     * 公式：生命值 = 修炼值 × 品质倍率
     * 品质倍率：铁0.6，金1.2，钻石2.4
     */
    private static void applyQualityHealthBonus(ServerPlayer player, int quality) {
        int farmingValue = getPlayerCultivationValue(player);
        // Example: gold quality with cultivation value 10 gives 10 × 1.2 = 12 extra max health,
        // which is six hearts.
        double healthBonus = calculateHealthBonus(quality, farmingValue);

        // Zero when there is no seal, the cultivation value is 0, or the quality is outside 1 to
        // 3; nothing is added then.
        if (healthBonus > 0) {
            AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
            if (healthAttr != null) {
                AttributeModifier modifier = new AttributeModifier(
                        HEALTH_MODIFIER_ID,
                        healthBonus,
                        AttributeModifier.Operation.ADD_VALUE
                );
                // No clash with an existing id is possible here, because refreshPotatoEffects
                // always removes this id first.
                healthAttr.addTransientModifier(modifier);
            }
        }
    }

    /**
     * 从Curios栏位中查找土豆
     */
    private static Optional<ItemStack> findPotatoCurio(ServerPlayer player) {
        // Any stack of the vanilla potato item qualifies, and only the first one found counts.
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(
                s -> s.getItem() == Items.POTATO
            ))
            .map(SlotResult::stack);
    }

    /**
     * 获取玩家身上修炼印的种田值
     */
    private static int getPlayerCultivationValue(ServerPlayer player) {
        // Uses only the first CultivatorSeal found; orElse(0) covers a missing Curios inventory or
        // no seal.
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(
                s -> s.getItem() instanceof CultivatorSeal
            ))
            .map(result -> CultivatorSeal.getCultivationValue(result.stack()))
            .orElse(0);
    }

    // ========== 数值计算方法 ==========

    /**
     * 获取品质对应的生命值加成倍率（每点种田值）
     * 铁：0.6点/种田值
     * 金：1.2点/种田值
     * 钻石：2.4点/种田值
     */
    private static double getHealthBonusRate(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 0.6;
            case QUALITY_GOLD -> 1.2;
            case QUALITY_DIAMOND -> 2.4;
            default -> 0.0;
        };
    }
    /**
     * 计算生命值加成
     * 公式：生命值 = 修炼印种田值 * 品质倍率
     */
    private static double calculateHealthBonus(int quality, int farmingValue) {
        double rate = getHealthBonusRate(quality);
        // Linear in cultivation value. For example, diamond quality with value 5 gives 5 × 2.4 =
        // 12.0.
        return farmingValue * rate;
    }

    /**
     * 获取品质颜色代码（用于显示）
     */
    private static String getQualityColorCode(int quality) {
        // Returns Minecraft formatting codes: white for iron, gold for gold, aqua for diamond and
        // gray otherwise.
        return switch (quality) {
            case QUALITY_IRON -> "§f";
            case QUALITY_GOLD -> "§6";
            case QUALITY_DIAMOND -> "§b";
            default -> "§7";
        };
    }

    /**
     * 移除生命值加成修饰符
     */
    private static void removeHealthModifier(ServerPlayer player) {
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // Safe to call when no bonus exists, so refresh can clear it unconditionally.
            healthAttr.removeModifier(HEALTH_MODIFIER_ID);
        }
    }
}
