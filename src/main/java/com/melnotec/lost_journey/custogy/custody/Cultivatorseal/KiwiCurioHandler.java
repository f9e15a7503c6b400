/*
 * While a player has the Fragrance effect and wears a kiwi curio of quality 1 to 3, adds +1.0 to
 * the damage-taken multiplier attribute and a flat max-health bonus that grows with quality;
 * otherwise both modifiers come off. Fragrance being added applies them straight away, and its
 * expiry or early removal strips them. Curio changes, login, respawn and dimension changes all run
 * refresh, which rebuilds the state from the player's current effects and curios. The modifiers
 * are transient, so they are not saved with the player and depend on these events to come back.
 * Apply and remove always handle the two attributes as a pair.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 器识影响-猕猴桃
 * 玩家拥有"芬芳"状态效果时，向 DAMAGE_TAKEN_MULTIPLIER 注入 +1.0，
 * 并根据饰品物品品质获得临时最大生命值补正：
 *   铁（1）→ +1 点, 金（2）→ +5 点, 钻（3）→ +10 点。
 */
@EventBusSubscriber(modid = "lost_journey")
public class KiwiCurioHandler {

    /**
     * Quality levels compared against ModCompat.getFoodQuality's result; below 1 is turned away by
     * early returns, and above 3 falls to getHealthBonus's default of 0.0, so nothing is applied.
     */
    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * Fixed id so apply and remove touch only this handler's entry on the damage-taken attribute,
     * leaving other modifiers on it alone.
     */
    private static final ResourceLocation DMG_MOD_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "kiwi_damage_taken");

    private static final ResourceLocation HEALTH_MOD_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "kiwi_max_health");

    // ==================== 状态效果事件驱动 ====================

    /**
     * 芬芳状态效果获得时触发，立即应用最大生命值补正。
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        var fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        // Only Fragrance matters here; this is what turns the bonus on when the kiwi was already
        // worn before the effect arrived, since refresh would have removed the modifiers while the
        // effect was absent.
        if (!event.getEffectInstance().is(fragranceHolder)) return;

        applyIfKiwiEquipped(player);
    }

    /**
     * 芬芳状态效果到期时触发，清除属性补正。
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Compares the underlying effect rather than the holder; the modifiers are cleared
        // whenever Fragrance ends, with no kiwi check, because removing absent ids changes
        // nothing.
        if (event.getEffectInstance().getEffect().value() != ModEffects.FRAGRANCE.get()) return;

        removeModifiers(player);
    }

    /**
     * Fragrance taken off before its end (the blueberry using it up, milk) posts Remove, not Expired.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        if (event.getEffect().value() != ModEffects.FRAGRANCE.get()) return;
        removeModifiers(player);
    }

    /** 尝试读取品质并应用最大生命值补正（由效果事件调用）。 */
    private static void applyIfKiwiEquipped(ServerPlayer player) {
        Optional<ItemStack> kiwiOpt = findKiwiCurio(player);
        // Unlike refresh, this path only adds: with no kiwi or an unusable quality it leaves the
        // attributes as they are and relies on the expiry and removal handlers to clear them.
        if (kiwiOpt.isEmpty()) return;
        int quality = ModCompat.getFoodQuality(kiwiOpt.get());
        if (quality < QUALITY_IRON) return;
        // Example: a gold kiwi reports quality 2, giving 5.0 max-health points (2.5 hearts) along
        // with the fixed +1.0 damage-taken bump.
        double healthBonus = getHealthBonus(quality);
        if (healthBonus > 0) {
            applyModifiers(player, healthBonus);
        }
    }

    // ==================== 饰品栏变化事件 ====================

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        refresh(player);
    }

    /**
     * Transient modifiers are not written to the save, so a freshly loaded player starts without
     * them; refresh restores them if Fragrance and the kiwi are both present.
     */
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

    /**
     * 重新计算：若玩家带有 FRAGRANCE 状态且装备了猕猴桃饰品，注入 +1.0 到 DAMAGE_TAKEN_MULTIPLIER
     * 并将对应的最大生命值补正应用到 MAX_HEALTH，否则移除该修饰符。
     */
    private static void refresh(ServerPlayer player) {
        var fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        boolean hasFragrance = player.hasEffect(fragranceHolder);

        Optional<ItemStack> kiwiOpt = findKiwiCurio(player);

        // This branch is the only apply path; no Fragrance, no kiwi, or a quality outside 1 to 3
        // all fall through to removeModifiers, so refresh never leaves stale modifiers.
        if (hasFragrance && kiwiOpt.isPresent()) {
            int quality = ModCompat.getFoodQuality(kiwiOpt.get());
            if (quality >= QUALITY_IRON) {
                double healthBonus = getHealthBonus(quality);
                if (healthBonus > 0) {
                    applyModifiers(player, healthBonus);
                    return;
                }
            }
        }

        removeModifiers(player);
    }

    /**
     * 向 DAMAGE_TAKEN_MULTIPLIER（+1.0）和 MAX_HEALTH（healthBonus 点）同时添加临时修饰符。
     */
    private static void applyModifiers(ServerPlayer player, double healthBonus) {
        AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (dmgAttr != null) {
            // Removing the old entry first lets the modifier be replaced instead of colliding with
            // the same id already on the attribute.
            dmgAttr.removeModifier(DMG_MOD_ID);
            dmgAttr.addTransientModifier(new AttributeModifier(
                    DMG_MOD_ID,
                    1.0,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }

        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // Same replace step for health: swapping an iron kiwi for a diamond one moves the
            // bonus from 1.0 to 10.0 points rather than stacking both.
            healthAttr.removeModifier(HEALTH_MOD_ID);
            healthAttr.addTransientModifier(new AttributeModifier(
                    HEALTH_MOD_ID,
                    healthBonus,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /** 移除 DAMAGE_TAKEN_MULTIPLIER 和 MAX_HEALTH 上的所有相关修饰符 */
    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (dmgAttr != null) {
            dmgAttr.removeModifier(DMG_MOD_ID);
        }

        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(HEALTH_MOD_ID);
        }
    }

    /** 在饰品栏中查找猕猴桃饰品（kaleidoscope_orchard:kiwi）。 */
    private static Optional<ItemStack> findKiwiCurio(ServerPlayer player) {
        // Empty when the player has no curios inventory or no kiwi; only the first match is used,
        // so wearing two kiwis does not stack their bonuses.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isKiwiItem(s))
                        .map(SlotResult::stack));
    }

    private static boolean isKiwiItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The kiwi is recognised by its registry namespace and path as strings, so no item class
        // from its mod is referenced here.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null
                && "kaleidoscope_orchard".equals(id.getNamespace())
                && "kiwi".equals(id.getPath());
    }

    /** 根据品质返回最大生命值补正（直接加到 MAX_HEALTH 的属性点数）。 */
    private static double getHealthBonus(int quality) {
        return switch (quality) {
            case QUALITY_IRON    -> 1.0;
            case QUALITY_GOLD    -> 5.0;
            case QUALITY_DIAMOND -> 10.0;
            default -> 0.0;
        };
    }
}
