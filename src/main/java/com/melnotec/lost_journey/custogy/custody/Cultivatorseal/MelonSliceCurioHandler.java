/*
 * Whenever a player's curios change, or they log in, respawn or change dimension, recomputes a
 * single burning-time modifier. It first strips any existing one, then, if a melon slice curio
 * with quality 1 to 3 is worn, adds a negative fraction of the burning-time attribute's base
 * value. Being transient, the modifier is not saved, so these events are what restore it.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;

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
 * 器识影响-西瓜片
 * 装备西瓜片饰品时，玩家被点燃的时间（缩减 (铁10%/金20%/钻30%)）。
 */
@EventBusSubscriber(modid = "lost_journey")
public class MelonSliceCurioHandler {

    /**
     * Quality levels matched against ModCompat.getFoodQuality's result; any other value maps to
     * 0.0 and adds nothing.
     */
    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    /** 燃烧时间缩减 modifier（ADD_MULTIPLIED_BASE，负数 = 缩减），使用独立 ID 避免与其他 handler 冲突 */
    private static final ResourceLocation BURNING_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "melon_burning_reduction");

    // ==================== 饰品栏变化 ====================

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    // ==================== 核心逻辑 ====================

    /**
     * 重新计算燃烧时间：先移除旧的修饰符，再按品质重新添加。
     */
    private static void refresh(ServerPlayer player) {
        AttributeInstance burningAttr = player.getAttribute(Attributes.BURNING_TIME);
        // If the player has no burning-time instance, nothing is removed or added.
        if (burningAttr == null) return;

        // 每次先移除，防止修饰符叠加
        burningAttr.removeModifier(BURNING_MODIFIER_ID);

        Optional<ItemStack> melonOpt = findMelonCurio(player);
        // Because removal has already happened, taking the melon slice off leaves the attribute
        // without this handler's modifier.
        if (melonOpt.isEmpty()) return;

        int quality = ModCompat.getFoodQuality(melonOpt.get());
        // Example: a gold slice reports quality 2, giving -0.2, which ADD_MULTIPLIED_BASE applies
        // as 20% of the base value taken off; diamond takes off 30%.
        double reduction = getBurningReduction(quality);
        // Zero means a quality outside 1 to 3; returning here leaves no modifier at all rather
        // than a zero-sized one.
        if (reduction == 0) return;

        burningAttr.addTransientModifier(new AttributeModifier(
                BURNING_MODIFIER_ID,
                reduction,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        ));
    }

    // ==================== 工具方法 ====================

    /** 在饰品栏中查找西瓜片饰品（minecraft:melon_slice）。 */
    private static Optional<ItemStack> findMelonCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.MELON_SLICE)
                        .map(SlotResult::stack));
    }

    /** 根据品质返回燃烧时间缩减值（负数，使用 ADD_MULTIPLIED_BASE）。 */
    private static double getBurningReduction(int quality) {
        return switch (quality) {
            case QUALITY_IRON    -> -0.1;
            case QUALITY_GOLD    -> -0.2;
            case QUALITY_DIAMOND -> -0.3;
            default              -> 0.0;
        };
    }
}
