/*
 * When a server player who wears glow berries in any curio slot damages a living entity, the
 * target gets Glowing for a time set by the berries' food quality. When that player kills an
 * entity that is glowing at death, also wears a cultivator seal with a cultivation value above 15,
 * and still has the berries equipped, the player heals 18 health. The four lifecycle handlers have
 * empty bodies, so all of the work happens in the damage and death events.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 发光浆果饰品被动事件处理器。
 * 监听玩家攻击事件，根据浆果品质给予目标发光效果，
 * 并在耕种值大于15时通过击杀发光生物恢复生命。
 */
@EventBusSubscriber(modid = "lost_journey")
public class GlowBerriesCurioHandler {
    // 浆果品质常量
    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * 饰品栏变化事件（对于发光浆果饰品，无需特殊处理）
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // 留空，可根据需要添加逻辑
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // 同上，无需处理
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // 同上，无需处理
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // 同上，无需处理
    }

    /**
     * 监听玩家攻击事件
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // Only the server side applies effects.
        if (event.getEntity().level().isClientSide) return;
        // getEntity is the damage's causing entity, so a projectile fired by the player also
        // counts as the player's attack.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        // 检查是否装备发光浆果饰品
        Optional<ItemStack> berriesOpt = findGlowBerriesCurio(player);
        if (berriesOpt.isEmpty()) return;

        ItemStack berries = berriesOpt.get();
        int quality = ModCompat.getFoodQuality(berries);
        // Diamond quality gives 25 seconds, which the next call turns into 500 ticks.
        int durationSeconds = getGlowDuration(quality);

        // 给目标添加发光效果
        LivingEntity target = event.getEntity();
        // Amplifier 0, not ambient, particles hidden, icon shown.
        target.addEffect(new MobEffectInstance(
                MobEffects.GLOWING, durationSeconds * 20, 0, false, false, true));
    }

    /**
     * 监听击杀事件
     */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        Optional<ItemStack> berriesOpt = findGlowBerriesCurio(player);
        if (berriesOpt.isEmpty()) return;

        // 检查耕种值是否大于15
        Optional<ItemStack> sealOpt = findCultivatorSeal(player);
        // Falls back to an empty stack so that getCultivationValue always receives a non-null
        // stack.
        ItemStack seal = sealOpt.orElse(ItemStack.EMPTY);
        int cultivationValue = CultivatorSeal.getCultivationValue(seal);
        // A value of exactly 15 gives no heal.
        if (cultivationValue <= 15) return;

        LivingEntity dead = event.getEntity();
        // Checks only whether the entity is glowing at death, not which source applied the effect.
        if (dead.hasEffect(MobEffects.GLOWING)) {
            // 18 health points equal 9 hearts.
            player.heal(18.0F); // 恢复18生命值 (9颗心)
            lost_journey.LOGGER.debug("[发光浆果] 玩家 {} 击杀发光生物，恢复18生命值",
                    player.getName().getString());
        }
    }

    // ===== 工具方法 =====
    private static Optional<ItemStack> findGlowBerriesCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.GLOW_BERRIES)
                        .map(SlotResult::stack));
    }

    private static Optional<ItemStack> findCultivatorSeal(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CultivatorSeal)
                        .map(SlotResult::stack));
    }

    /**
     * Iron gives 15 seconds, gold 20 and diamond 25. Quality 0 or any unknown value falls back to
     * 10 seconds.
     */
    private static int getGlowDuration(int quality) {
        return switch (quality) {
            case QUALITY_DIAMOND -> 25;
            case QUALITY_GOLD -> 20;
            case QUALITY_IRON -> 15;
            default -> 10;
        };
    }

    private static String getQualityColorCode(int quality) {
        return switch (quality) {
            case QUALITY_DIAMOND -> "§b";
            case QUALITY_GOLD -> "§6";
            case QUALITY_IRON -> "§f";
            default -> "§7";
        };
    }
}
