/*
 * Keeps a transient modifier on the player's undead damage bonus attribute while the player both
 * has the fragrance effect and wears the night soul lan fruit as a curio, sized by the fruit's
 * food quality. When fragrance is added, the modifier is applied if the fruit is worn. When
 * fragrance expires or is removed, the modifier is stripped. Curio changes, login, respawn and
 * dimension changes run a full re-check that either sets or clears it. Every path uses one fixed
 * modifier id, so applying replaces any earlier copy and removing does nothing when none is
 * present. Transient modifiers are not written to save data, so login and respawn rebuild the
 * modifier.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 无尽夜魂莲果饰品放效果处理器
 * 功能：监听饰品变化，给未死生灵造成额外伤害
 * 品质加成：铁10%，金20%，钻石35%
 * 仅对未死生灵生效
 */
@EventBusSubscriber(modid = "lost_journey")
public class NightSoulLanCurioHandler {

    // 品质常量
    private static final int QUALITY_IRON = 1;
    /**
     * Qualities come from ModCompat.getFoodQuality; only 1 to 3 map to a bonus, and any other
     * value yields none.
     */
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // 未死属性修饰符ID
    private static final ResourceLocation MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "night_soul_undead_damage");

    /**
     * 当效果添加时触发
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 检查是否是清香效果（使用Holder比较）
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        // Only fragrance gets past here, so applyIfNightSoulEquipped does not check for the effect
        // again.
        if (!event.getEffectInstance().is(fragranceHolder)) return;

        // 检查是否有夜魂莲果饰品
        applyIfNightSoulEquipped(player);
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

        // 移除修饰符
        removeModifier(player);
    }

    /**
     * Fragrance taken off before its end (the blueberry using it up, milk) posts Remove, not Expired.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        if (event.getEffect().value() != ModEffects.FRAGRANCE.get()) return;
        // Runs even when no fruit is worn, because removing an id that is not present leaves the
        // attribute unchanged.
        removeModifier(player);
    }

    /**
     * 应用效果（如果装备了饰品）
     */
    private static void applyIfNightSoulEquipped(ServerPlayer player) {
        Optional<ItemStack> fruitOpt = findNightSoulFruit(player);
        if (fruitOpt.isEmpty()) return;

        ItemStack fruit = fruitOpt.get();
        // Unlike refresh, this path only adds the modifier; finding no fruit or a low quality
        // leaves the current state as it is.
        int quality = ModCompat.getFoodQuality(fruit);

        // Quality 0 or below gives nothing. For example, quality 2 (gold) reaches
        // getUndeadDamageBonus and yields 0.20.
        if (quality >= QUALITY_IRON) {
            double bonus = getUndeadDamageBonus(quality);
            // Catches qualities above 3, which fall to the switch default of 0.0, so no
            // zero-valued modifier is added.
            if (bonus > 0) {
                applyModifier(player, bonus);
            }
        }
    }

    /**
     * 当饰品栏发生变化时触发
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Reacts to a change in any curio slot, not just the fruit's, so every equip or unequip
        // re-checks the bonus.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 重新评估所有效果
        refresh(player);
    }

    /**
     * 当玩家登录时触发
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Login, respawn and dimension change share refresh, because the transient modifier does
        // not persist.
        refresh(player);
    }

    /**
     * 当玩家重生时触发
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refresh(player);
    }

    /**
     * 当玩家切换维度时触发
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        refresh(player);
    }

    /**
     * 刷新效果状态
     */
    private static void refresh(ServerPlayer player) {
        // 检查玩家是否有清香效果
        Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
        // Checked here because refresh can run at any time, unlike onEffectAdded, which already
        // knows fragrance is present.
        boolean hasFragrance = player.hasEffect(fragranceHolder);

        // 检查是否有夜魂莲果饰品
        Optional<ItemStack> fruitOpt = findNightSoulFruit(player);

        // Both are needed. For example, fragrance plus a diamond fruit applies 0.35 and returns;
        // losing either condition falls through to removal.
        if (hasFragrance && fruitOpt.isPresent()) {
            ItemStack fruit = fruitOpt.get();
            int quality = ModCompat.getFoodQuality(fruit);

            if (quality >= QUALITY_IRON) {
                double bonus = getUndeadDamageBonus(quality);
                if (bonus > 0) {
                    applyModifier(player, bonus);
                    // Returning skips the removeModifier below, which would otherwise undo the
                    // modifier just applied.
                    return;
                }
            }
        }

        // 清除修饰符
        removeModifier(player);
    }

    /**
     * 应用未死伤害加成修饰符
     */
    private static void applyModifier(ServerPlayer player, double bonus) {
        // The attribute can be missing from the player's attribute map, so both apply and remove
        // guard against null.
        AttributeInstance attr = player.getAttribute(ModAttributes.UNDEAD_DAMAGE_BONUS);
        if (attr != null) {
            // 移除旧修饰符
            attr.removeModifier(MODIFIER_ID);
            // 添加新修饰符（ADD_VALUE 操作，直接增加百分比）
            AttributeModifier modifier = new AttributeModifier(
                    MODIFIER_ID,
                    bonus,
                    AttributeModifier.Operation.ADD_VALUE
            );
            // Vanilla rejects a second modifier with an id already present, which is why the same
            // id is removed just before.
            attr.addTransientModifier(modifier);
        }
    }

    /**
     * 移除属性修饰符
     */
    private static void removeModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.UNDEAD_DAMAGE_BONUS);
        if (attr != null) {
            attr.removeModifier(MODIFIER_ID);
        }
    }

    /**
     * 查找无尽夜魂莲果饰品
     */
    private static Optional<ItemStack> findNightSoulFruit(ServerPlayer player) {
        // Takes only the first matching curio; a player with no Curios inventory or no fruit gives
        // an empty Optional.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isNightSoulItem(s))
                        .map(SlotResult::stack));
    }

    /**
     * 检查物品是否是无尽夜魂莲果
     */
    private static boolean isNightSoulItem(ItemStack stack) {
        if (stack.isEmpty()) return false;

        // Matches by registry namespace and path rather than item instance, and a null key means
        // no match.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "lost_journey".equals(itemId.getNamespace())
                && "night_soul_lan_fruit".equals(itemId.getPath());
    }

    /**
     * 获取未死伤害加成
     */
    private static double getUndeadDamageBonus(int quality) {
        // Returns the value added to the attribute with ADD_VALUE. For example, quality 3 adds
        // 0.35 to whatever base the attribute has.
        return switch (quality) {
            case QUALITY_IRON -> 0.10;      // 铁：10%
            case QUALITY_GOLD -> 0.20;      // 金：20%
            case QUALITY_DIAMOND -> 0.35;   // 钻石：35%
            default -> 0.0;
        };
    }
}
