/*
 * A kelp curio raises the player's swim speed by an amount set by its food quality. Unlike the
 * chili handler, every curio change triggers a refresh, whichever item changed, as do respawn,
 * dimension change and login. Each refresh removes the fixed-ID swim modifier and then re-adds it
 * only if kelp is worn and its bonus is positive, so unequipping kelp always clears the bonus.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 海带饰品效果处理器。
 * 装备海带时：提供游泳速度加成。
 */
@EventBusSubscriber(modid = "lost_journey")
public class KelpCurioHandler {
    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    // --- 游泳速度修饰符 ID ---
    private static final ResourceLocation SWIM_SPEED_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "kelp_swim_speed");

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Only server players are handled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshKelpEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The rebuild here restores the transient modifier, which is not saved with the player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshKelpEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshKelpEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refreshKelpEffects(player);
    }

    /**
     * 刷新海带效果：游泳速度加成
     */
    private static void refreshKelpEffects(ServerPlayer player) {
        Optional<ItemStack> kelpOpt = findKelpCurio(player);

        // --- 游泳速度加成 ---
        removeSwimSpeedModifier(player);
        // The modifier was removed just above, so if no kelp is worn, the refresh ends with no
        // swim bonus at all.
        if (kelpOpt.isPresent()) {
            ItemStack kelp = kelpOpt.get();
            int quality = ModCompat.getFoodQuality(kelp);
            double bonus = getSwimSpeedBonus(quality);
            // A quality of 0 or an unknown quality gives a bonus of 0.0. No modifier is added, but
            // the debug line below still logs.
            if (bonus > 0) {
                AttributeInstance swimAttr = player.getAttribute(NeoForgeMod.SWIM_SPEED);
                if (swimAttr != null) {
                    // ADD_VALUE adds the bonus directly, so diamond kelp adds 0.5 to swim speed.
                    AttributeModifier modifier = new AttributeModifier(
                            SWIM_SPEED_MODIFIER_ID,
                            bonus,
                            AttributeModifier.Operation.ADD_VALUE);
                    swimAttr.addTransientModifier(modifier);
                }
            }
            lost_journey.LOGGER.debug("[海带饰品] 玩家 {} 佩戴海带 - 品质: {}, 游泳加成: {}",
                    player.getName().getString(), quality, bonus);
        }
    }

    // ===== 工具方法 =====
    private static Optional<ItemStack> findKelpCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.KELP)
                        .map(SlotResult::stack));
    }

    /**
     * 获取游泳速度加成
     */
    private static double getSwimSpeedBonus(int quality) {
        // Iron gives 0.1, gold 0.2 and diamond 0.5. Anything else gives 0.0.
        return switch (quality) {
            case QUALITY_DIAMOND -> 0.5;
            case QUALITY_GOLD    -> 0.2;
            case QUALITY_IRON    -> 0.1;
            default -> 0.0;
        };
    }

    private static void removeSwimSpeedModifier(ServerPlayer player) {
        // Players without the swim speed attribute are skipped.
        AttributeInstance swimAttr = player.getAttribute(NeoForgeMod.SWIM_SPEED);
        if (swimAttr != null) {
            swimAttr.removeModifier(SWIM_SPEED_MODIFIER_ID);
        }
    }
}
