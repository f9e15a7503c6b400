/*
 * Grants a server player a flat attack-damage bonus, but only while a strawberry curio is worn and
 * the fragrance effect is active. Fragrance events drive it: being added applies the bonus, while
 * expiring or being removed takes it away. Curio changes, login, respawn and dimension changes
 * instead recheck both conditions from scratch through refreshAttackDamage. All paths share one
 * transient modifier keyed by MODIFIER_ID, and every add first removes that id, so at most one
 * copy of the bonus is present.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.library.effect.ModEffects;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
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
 * 草莓饰品处理器 -
 * 佩戴草莓且拥有芬芳效果时，按品质提供攻击力加成
 */
@EventBusSubscriber(modid = "lost_journey")
public class StrawberryCurioHandler {

    // ==================== 品质等级常量 ====================

    private static final int QUALITY_IRON = 1;
    /**
     * With QUALITY_IRON these are the only qualities getAttackBonus rewards. Any other value from
     * ModCompat.getFoodQuality maps to zero.
     */
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // ==================== 属性修改器 ====================

    private static final ResourceLocation MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "strawberry_attack_damage");

    // ==================== 核心逻辑 ====================

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Client-side calls and non-player entities are skipped, so the attribute is only changed
        // on the server player.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;

        // The registered effect is wrapped as a holder so the added instance can be matched with
        // is().
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        if (!event.getEffectInstance().is(fragranceHolder)) return;

        applyIfStrawberryEquipped(player);
    }

    /**
     * Runs when fragrance runs out on its own. The modifier is dropped whether or not a strawberry
     * is worn, because without fragrance no bonus applies.
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;

        Holder<MobEffect> effectHolder = event.getEffectInstance().getEffect();
        // Compares the unwrapped effect by identity with the registered fragrance.
        if (effectHolder.value() != ModEffects.FRAGRANCE.get()) return;

        removeAttackModifier(player);
    }

    /**
     * Fragrance taken off before its end (the blueberry using it up, milk) posts Remove, not Expired.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        if (event.getEffect().value() != ModEffects.FRAGRANCE.get()) return;
        removeAttackModifier(player);
    }

    /**
     * Only adds the bonus. With no strawberry worn, or quality below iron, nothing changes, so any
     * existing modifier stays until a refresh, or fragrance's expiry or removal, removes it.
     */
    private static void applyIfStrawberryEquipped(ServerPlayer player) {
        Optional<ItemStack> strawberryOpt = findStrawberryCurio(player);
        if (strawberryOpt.isEmpty()) return;

        ItemStack strawberry = strawberryOpt.get();
        int quality = ModCompat.getFoodQuality(strawberry);
        if (quality < QUALITY_IRON) return;

        // A quality above diamond passes the iron check but gets 0 here, so the bonus > 0 test
        // filters it out too.
        double bonus = getAttackBonus(quality);
        if (bonus > 0) {
            applyAttackModifier(player, bonus);
        }
    }

    /**
     * Any curio slot change rechecks the bonus. Taking the strawberry off while fragrance lasts
     * removes it, and putting one on adds it.
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshAttackDamage(player);
    }

    /**
     * Transient modifiers are not saved with the player, so the bonus is rebuilt when the player
     * joins.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshAttackDamage(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshAttackDamage(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshAttackDamage(player);
    }

    /**
     * Rechecks the bonus from the current state; if any condition fails, control falls through to
     * removal. Example: a gold strawberry with fragrance gives applyAttackModifier(player, 10.0),
     * and the same strawberry without fragrance removes the modifier.
     */
    private static void refreshAttackDamage(ServerPlayer player) {
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        boolean hasFragrance = player.hasEffect(fragranceHolder);
        Optional<ItemStack> strawberryOpt = findStrawberryCurio(player);

        if (hasFragrance && strawberryOpt.isPresent()) {
            ItemStack strawberry = strawberryOpt.get();
            int quality = ModCompat.getFoodQuality(strawberry);
            if (quality >= QUALITY_IRON) {
                double bonus = getAttackBonus(quality);
                if (bonus > 0) {
                    applyAttackModifier(player, bonus);
                    return;
                }
            }
        }
        removeAttackModifier(player);
    }

    /**
     * Removing by id before adding replaces any earlier bonus. Example: going from iron to diamond
     * leaves one +18 modifier, not +4 and +18. ADD_VALUE adds the amount as a flat sum to attack
     * damage.
     */
    private static void applyAttackModifier(ServerPlayer player, double bonus) {
        AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;
        attr.removeModifier(MODIFIER_ID);
        attr.addTransientModifier(new AttributeModifier(
                MODIFIER_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeAttackModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;
        attr.removeModifier(MODIFIER_ID);
    }

    // ==================== 饰品检测 ====================

    private static Optional<ItemStack> findStrawberryCurio(ServerPlayer player) {
        // Empty when the player has no curios inventory or no matching stack. Only the first
        // matching slot is read, so a second strawberry adds nothing.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isStrawberryItem(s))
                        .map(SlotResult::stack));
    }

    private static boolean isStrawberryItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matches the exact registry id namespace and path. Empty stacks and any other item return
        // false.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "kaleidoscope_orchard".equals(itemId.getNamespace())
                && "strawberry".equals(itemId.getPath());
    }

    // ==================== 品质加成数值 ====================

    private static double getAttackBonus(int quality) {
        // Flat attack damage per quality: iron 4, gold 10, diamond 18. Any other quality gives 0.
        return switch (quality) {
            case QUALITY_IRON -> 4.0;
            case QUALITY_GOLD -> 10.0;
            case QUALITY_DIAMOND -> 18.0;
            default -> 0;
        };
    }
}
