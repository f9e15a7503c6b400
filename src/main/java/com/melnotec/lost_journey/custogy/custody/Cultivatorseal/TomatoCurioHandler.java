/*
 * Gives a server player who wears a tomato curio two effects: a flat max-health bonus set by its
 * quality, and slowness on a living attacker that damages them. The health bonus is one transient
 * modifier under HEALTH_MODIFIER_ID. refreshTomatoEffects rebuilds it on curio change, respawn,
 * dimension change and login, removing the old modifier before adding a new one. Slowness is
 * applied per hit from onLivingIncomingDamage, and its strength follows the player's damage-taken
 * multiplier attribute rather than the tomato's quality.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 番茄饰品处理器 -
 * 品质决定生命上限加成；受到攻击时给攻击者施加减速效果。
 */
@EventBusSubscriber(modid = "lost_journey")
public class TomatoCurioHandler {

    // ==================== 品质等级常量 ====================

    private static final int QUALITY_IRON = 1;
    /**
     * Only getHealthBonus uses gold and diamond. The slowness path checks quality >= QUALITY_IRON
     * and nothing else.
     */
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    // ==================== 属性修改器 ====================

    private static final ResourceLocation HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "tomato_health_bonus");

    // ==================== 核心逻辑 ====================

    /**
     * 当装备番茄时，如果受到伤害，给攻击者施加减速效果（6秒）。
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // Damage with no causing entity is ignored before any curio lookup.
        if (event.getSource().getEntity() == null) return;

        // 检查受伤者是否装备有番茄
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Optional<ItemStack> tomatoOpt = findTomatoCurio(player);
        if (tomatoOpt.isEmpty()) return;

        int quality = ModCompat.getFoodQuality(tomatoOpt.get());
        // A quality below iron wears the tomato without causing slowness. Qualities above diamond
        // still cause slowness, even though their health bonus is 0.
        if (quality < QUALITY_IRON) return;

        // 给攻击者添加减速效果，持续120 ticks (6秒)
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            // 减速等级由玩家的受伤倍率属性决定
            double dmgMultiplier = 1.0;
            AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
            if (dmgAttr != null) {
                dmgMultiplier = dmgAttr.getValue();
            }
            // The level is (multiplier + 1) * 0.5, truncated, with a minimum of 1. Examples: the
            // default 1.0 gives 1 (Slowness I), 3.0 gives 2 (Slowness II), and 0.5 gives 0, which
            // is raised to 1.
            int slownessLevel = (int) ((dmgMultiplier + 1.0) * 0.5);
            if (slownessLevel < 1) slownessLevel = 1;

            // The amplifier is the level minus one, because effect amplifiers count from 0.
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, slownessLevel - 1));
        }
    }

    /**
     * 饰品栏变化时刷新生命上限加成。
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshTomatoEffects(player);
    }

    /**
     * 玩家重生时刷新生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshTomatoEffects(player);
    }

    /**
     * 玩家切换维度时刷新生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshTomatoEffects(player);
    }

    /**
     * 玩家登录时刷新生命上限加成。
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refreshTomatoEffects(player);
    }

    /**
     * 刷新番茄的生命上限加成。
     */
    private static void refreshTomatoEffects(ServerPlayer player) {
        // The tomato is looked up before removal, but removal always runs, so taking the tomato
        // off leaves no bonus. Example: swapping an iron tomato for a diamond one leaves max
        // health at base +15, not +17.
        Optional<ItemStack> tomatoOpt = findTomatoCurio(player);

        // 始终先移除旧的生命加成修改器
        removeHealthModifier(player);

        // 如果装备了番茄，则应用生命加成
        if (tomatoOpt.isPresent()) {
            ItemStack tomato = tomatoOpt.get();
            int quality = ModCompat.getFoodQuality(tomato);

            // 根据品质应用生命上限加成(固定值)
            double healthBonus = getHealthBonus(quality);
            if (healthBonus > 0) {
                AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
                if (healthAttr != null) {
                    AttributeModifier modifier = new AttributeModifier(
                            HEALTH_MODIFIER_ID,
                            healthBonus,
                            AttributeModifier.Operation.ADD_VALUE
                    );
                    healthAttr.addTransientModifier(modifier);
                }
            }

            // This also logs when the quality gives no bonus, showing +0.
            lost_journey.LOGGER.debug("[番茄饰品] 玩家 {} 佩戴番茄 - 品质: {}, 生命+{}", player.getName().getString(), quality, (int) healthBonus);
        }
    }

    // ==================== 饰品检测 ====================

    /**
     * 从 Curios 饰品栏中查找番茄。
     * 番茄是来自 Kaleidoscope Cookery 模组的食物物品，通过命名空间和路径判断。
     */
    private static Optional<ItemStack> findTomatoCurio(ServerPlayer player) {
        // Empty when there is no curios inventory or no tomato. Only the first matching slot is
        // used.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isTomatoItem(s))
                        .map(SlotResult::stack));
    }

    /**
     * 判断物品是否是番茄。
     * 通过物品注册命名空间和路径判断。
     */
    static boolean isTomatoItem(ItemStack stack) {
        // Matches the exact registry id namespace and path; empty stacks return false. The method
        // is not private, so other code in this package can reach it.
        if (stack.isEmpty()) return false;
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "kaleidoscope_cookery".equals(itemId.getNamespace())
                && "tomato".equals(itemId.getPath());
    }

    // ==================== 品质数值 ====================

    /**
     * 根据品质返回生命上限加成(固定数值)。
     */
    private static double getHealthBonus(int quality) {
        // A quality outside 1 to 3 gives 0, which refreshTomatoEffects treats as no modifier.
        return switch (quality) {
            case QUALITY_IRON -> 2.0;      // 2点生命
            case QUALITY_GOLD -> 6.0;     // 6点生命
            case QUALITY_DIAMOND -> 15.0; // 15点生命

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
