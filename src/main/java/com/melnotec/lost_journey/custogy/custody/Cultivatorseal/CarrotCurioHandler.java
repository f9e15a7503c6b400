/*
 * Keeps a worn carrot's bonuses in step with the player: endless night vision plus a
 * movement-speed multiplier scaled by food quality. Four server-side events funnel into one
 * refresh routine. It strips the speed modifier first and then reapplies effects from whichever
 * carrot is currently found in the curios inventory. Because the modifier is transient and not
 * saved with the player, login, respawn and dimension change each rebuild it. A curio change
 * triggers a rebuild only when a carrot leaves or enters a slot.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * 胡萝卜饰品效果处理器
 *
 * 处理胡萝卜在饰品栏中时触发的效果：
 * - 移速+5/9/13%（铁/金/钻）
 * - 夜视
 */
@EventBusSubscriber(modid = "lost_journey")
public class CarrotCurioHandler {

    // 品质常量
    private static final int QUALITY_NONE = 0;
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * A fixed id lets removeSpeedModifier drop exactly this bonus without touching other
     * movement-speed modifiers.
     */
    private static final ResourceLocation SPEED_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "carrot_speed_bonus");

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 检查是否涉及胡萝卜物品
        if (event.getFrom().getItem() != Items.CARROT && event.getTo().getItem() != Items.CARROT) {
            return;
        }

        refreshCarrotEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshCarrotEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshCarrotEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshCarrotEffects(player);
    }

    private static void refreshCarrotEffects(ServerPlayer player) {
        Optional<ItemStack> carrotOpt = findCarrotCurio(player);

        // Clearing first means a changed quality or a removed carrot never leaves an old bonus
        // behind, and the modifier never stacks.
        removeSpeedModifier(player);

        if (carrotOpt.isPresent()) {
            ItemStack carrot = carrotOpt.get();
            int quality = ModCompat.getFoodQuality(carrot);

            // Duration -1 makes the effect endless, with particles hidden but the icon shown. The
            // else branch below relies on this endless duration to tell it apart from potion night
            // vision.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
            applyQualityEffects(player, quality);

            lost_journey.LOGGER.debug("[胡萝卜饰品] 玩家 {} 佩戴胡萝卜 - 品质: {}", player.getName().getString(), quality);
        } else {
            // With no carrot worn, the carrot's night vision (the one without end) is removed;
            // night vision from a potion stays.
            MobEffectInstance nightVision = player.getEffect(MobEffects.NIGHT_VISION);
            if (nightVision != null && nightVision.isInfiniteDuration()) player.removeEffect(MobEffects.NIGHT_VISION);
        }
    }

    private static void applyQualityEffects(ServerPlayer player, int quality) {
        // 应用移速加成
        double speedBonus = getSpeedBonus(quality);
        // Quality 0 or any value outside 1 to 3 gives 0.0, so no modifier is added, though night
        // vision still applies.
        if (speedBonus > 0) {
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                AttributeModifier modifier = new AttributeModifier(
                        SPEED_MODIFIER_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                speedAttr.addTransientModifier(modifier);
            }
        }
    }

    private static Optional<ItemStack> findCarrotCurio(ServerPlayer player) {
        // The first carrot found in any curio slot decides the quality; the result is empty if the
        // player has no curios inventory.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.CARROT)
                        .map(SlotResult::stack));
    }

    private static double getSpeedBonus(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 0.05;
            case QUALITY_GOLD -> 0.09;
            case QUALITY_DIAMOND -> 0.13;
            default -> 0.0;
        };
    }

    /**
     * Truncates to a whole percent: iron's 0.05 becomes 5.
     */
    private static int getSpeedBonusPercent(int quality) {
        return (int) (getSpeedBonus(quality) * 100);
    }

    /**
     * Formatting codes per quality, with grey for anything outside 1 to 3.
     */
    private static String getQualityColorCode(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> "§f";
            case QUALITY_GOLD -> "§6";
            case QUALITY_DIAMOND -> "§b";
            default -> "§7";
        };
    }

    /**
     * Removing by id does nothing when the modifier is absent, which is the case after login since
     * transient modifiers are not saved.
     */
    private static void removeSpeedModifier(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(SPEED_MODIFIER_ID);
        }
    }
}
