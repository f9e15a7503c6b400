/*
 * While a player has the Fragrance effect and wears a lemon curio of quality 1 to 3, keeps one
 * flat armor-penetration modifier on them, sized by quality; otherwise the modifier is removed.
 * Fragrance being added applies it immediately, and its expiry or early removal clears it. Curio
 * changes, login, respawn and dimension changes call refresh, which recomputes the modifier from
 * the player's current effects and curios. Because the modifier is transient and not saved, these
 * events are what restore it after loading or respawning.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.library.effect.ModEffects;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 器识影响-柠檬
 * 玩家拥有"芬芳"状态效果时，根据饰品物品栏中的柠檬饰品品质，
 * 为护甲穿透属性添加一个 ADD_VALUE 类型的临时属性修饰符：
 *   铁（1）→ +2 点, 金（2）→ +6 点, 钻（3）→ +12 点。
 */
@EventBusSubscriber(modid = "lost_journey")
public class LemonCurioHandler {

    /**
     * Quality levels compared against ModCompat.getFoodQuality's result; below 1 returns early and
     * above 3 maps to 0.0 penetration, which is never applied.
     */
    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * Fixed id so the single modifier can be replaced or removed without affecting other
     * armor-penetration sources.
     */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "lemon_armor_penetration");

    // ==================== 状态效果事件驱动 ====================

    /**
     * 芬芳状态效果获得时触发，立即应用护甲穿透补正。
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        var fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        // Only Fragrance being added triggers the lemon check; this is the path that turns the
        // bonus on when the lemon was already worn before the effect arrived.
        if (!event.getEffectInstance().is(fragranceHolder)) return;

        applyIfLemonEquipped(player);
    }

    /**
     * 芬芳状态效果到期时触发，清除属性修饰符。
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // The modifier is cleared whenever Fragrance ends, with no lemon check, since removing an
        // absent id changes nothing.
        if (event.getEffectInstance().getEffect().value() != ModEffects.FRAGRANCE.get()) return;

        removeModifier(player);
    }

    /**
     * Fragrance taken off before its end (the blueberry using it up, milk) posts Remove, not Expired.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        if (event.getEffect().value() != ModEffects.FRAGRANCE.get()) return;
        removeModifier(player);
    }

    /** 尝试读取品质并应用穿透（由效果事件调用）。 */
    private static void applyIfLemonEquipped(ServerPlayer player) {
        Optional<ItemStack> lemonOpt = findLemonCurio(player);
        // Add-only path: with no lemon or an unusable quality it leaves the attribute as it is,
        // relying on the expiry and removal handlers to clear it.
        if (lemonOpt.isEmpty()) return;
        int quality = ModCompat.getFoodQuality(lemonOpt.get());
        if (quality < QUALITY_IRON) return;
        // Example: a diamond lemon reports quality 3, so 12.0 points are added to the
        // armor-penetration attribute.
        double bonus = getPenetration(quality);
        if (bonus > 0) {
            applyModifier(player, bonus);
        }
    }

    // ==================== 饰品栏变化事件 ====================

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

    /** 维度切换后刷新芬芳状态的属性补正。 */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    /** 重新计算穿透修饰符：有芬芳效果且装备柠檬饰品则添加，否则移除 */
    private static void refresh(ServerPlayer player) {
        var fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        boolean hasFragrance = player.hasEffect(fragranceHolder);

        Optional<ItemStack> lemonOpt = findLemonCurio(player);

        // Only this branch applies; a missing effect, a missing lemon, or a quality outside 1 to 3
        // all reach removeModifier, so refresh never leaves a stale bonus.
        if (hasFragrance && lemonOpt.isPresent()) {
            int quality = ModCompat.getFoodQuality(lemonOpt.get());
            if (quality >= QUALITY_IRON) {
                double bonus = getPenetration(quality);
                if (bonus > 0) {
                    applyModifier(player, bonus);
                    return;
                }
            }
        }
        removeModifier(player);
    }

    private static void applyModifier(ServerPlayer player, double bonus) {
        AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        // If the player has no armor-penetration instance, nothing is applied.
        if (attr == null) return;
        // Removing the existing entry first lets a quality change swap the amount instead of
        // clashing with the id already present; iron to gold moves the bonus from 2.0 to 6.0.
        attr.removeModifier(MODIFIER_ID);
        attr.addTransientModifier(new AttributeModifier(
                MODIFIER_ID,
                bonus,
                AttributeModifier.Operation.ADD_VALUE
        ));
    }

    private static void removeModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (attr != null) {
            attr.removeModifier(MODIFIER_ID);
        }
    }

    /** 在饰品栏中查找柠檬饰品（kaleidoscope_orchard:lemon）。 */
    private static Optional<ItemStack> findLemonCurio(ServerPlayer player) {
        // Empty when the player has no curios inventory or no lemon; only the first match counts,
        // so two lemons do not stack.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isLemonItem(s))
                        .map(SlotResult::stack));
    }

    private static boolean isLemonItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The lemon is recognised by its registry namespace and path strings, so no item class
        // from its mod is referenced here.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null
                && "kaleidoscope_orchard".equals(id.getNamespace())
                && "lemon".equals(id.getPath());
    }

    /** 根据品质返回护甲穿透值 */
    private static double getPenetration(int quality) {
        return switch (quality) {
            case QUALITY_IRON    -> 2.0;
            case QUALITY_GOLD    -> 6.0;
            case QUALITY_DIAMOND -> 12.0;
            default              -> 0.0;
        };
    }
}
