/*
 * When an entity-caused hit reaches a player wearing a lettuce curio of quality 1 or higher,
 * grants a short movement-speed boost scaled by both quality and the player's current damage-taken
 * multiplier, then puts the lettuce item on a 100-tick cooldown. The damage handler writes an
 * expiry game time into the player's persistent data. The tick handler checks that time once every
 * 20 ticks and removes the speed modifier once it has passed. The two handlers share only the
 * modifier id and the persistent-data key.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 器识影响-生菜（生菜饰品）
 * 玩家受到来自实体的攻击时，若装备了生菜饰品，
 * 移动速度增加 (铁2%/金4%/钻6%) × 当前 DAMAGE_TAKEN_MULTIPLIER 属性值，持续3秒。
 */
@EventBusSubscriber(modid = "lost_journey")
public class LettuceCurioHandler {

    private static final int QUALITY_IRON    = 1;
    private static final int QUALITY_GOLD    = 2;
    private static final int QUALITY_DIAMOND = 3;

    /**
     * Fixed id so each new boost replaces the previous one and the tick cleanup can remove it.
     */
    private static final ResourceLocation SPEED_MOD_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "lettuce_speed");

    /** PersistentData 中存储生菜速度效果到期tick的key */
    private static final String KEY_LETTUCE_EXPIRE = "lost_journey_lettuce_expire";

    // ==================== 受击事件：施加移动速度 ====================

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;

        // 仅在有攻击来源（实体）时触发
        if (event.getSource().getEntity() == null) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Optional<ItemStack> lettuceOpt = findLettuceCurio(player);
        if (lettuceOpt.isEmpty()) return;

        ItemStack lettuce = lettuceOpt.get();
        int quality = ModCompat.getFoodQuality(lettuce);
        // Quality is checked before the cooldown, so a lettuce with no usable quality never starts
        // one.
        if (quality < QUALITY_IRON) return;

        // 受击后生菜进入冷却（5秒 = 100gt）
        if (player.getCooldowns().isOnCooldown(lettuce.getItem())) return;
        // The cooldown is set on the lettuce item itself, so further hits within 100 ticks do
        // nothing; that gap is longer than the 60-tick boost.
        player.getCooldowns().addCooldown(lettuce.getItem(), 100);

        double baseSpeed = getBaseSpeedBonus(quality);

        // 读取玩家当前 DAMAGE_TAKEN_MULTIPLIER（默认 1.0）
        double dmgMultiplier = 1.0;
        // If the player has no damage-taken instance, the multiplier stays 1.0 and the boost
        // equals the quality's base value.
        AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (dmgAttr != null) {
            dmgMultiplier = dmgAttr.getValue();
        }

        // Example: a gold lettuce (0.04) on a player whose damage-taken multiplier reads 2.0 gives
        // 0.08, which ADD_MULTIPLIED_BASE applies as +8% of base movement speed.
        double finalSpeed = baseSpeed * dmgMultiplier;

        // 移除旧的速度 modifier 并添加新的
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            // Each hit past the cooldown replaces the previous boost with one sized for the current
            // multiplier and restarts the 60-tick window.
            speedAttr.removeModifier(SPEED_MOD_ID);
            speedAttr.addTransientModifier(new AttributeModifier(
                    SPEED_MOD_ID,
                    finalSpeed,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            ));
        }

        // 记录 PersistentData：60gt 后到期
        long expireTick = player.level().getGameTime() + 60L;
        // Stored as a game-time tick so the tick handler can compare it directly against
        // getGameTime.
        player.getPersistentData().putLong(KEY_LETTUCE_EXPIRE, expireTick);

        lost_journey.LOGGER.debug("[生菜饰品] 玩家 {} 获得移动速度 +{} (受击倍率: {}, 品质: {})",
                player.getName().getString(),
                String.format("%.4f", finalSpeed),
                String.format("%.2f", dmgMultiplier),
                quality);
    }

    // ==================== tick 事件：状态刷新与清理 ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // 每 20 tick 执行一次，减少性能开销
        if (player.tickCount % 20 != 0) return;

        // Because this check runs only every 20 ticks, removal happens on the first check at or
        // after expiry, so a boost lasts between 60 and 79 ticks.
        CompoundTag data = player.getPersistentData();
        // getLong yields 0 for a missing key, so expireTick > 0 means a boost has been recorded
        // and not yet cleaned up.
        long expireTick = data.getLong(KEY_LETTUCE_EXPIRE);

        // 速度效果时限已过，清理移动速度 modifier
        if (expireTick > 0 && player.level().getGameTime() >= expireTick) {
            // The key is dropped together with the modifier so later checks stop matching; if the
            // transient modifier is already gone, for example after a relog while the key
            // persisted, removing it again changes nothing.
            data.remove(KEY_LETTUCE_EXPIRE);
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                speedAttr.removeModifier(SPEED_MOD_ID);
            }
        }
    }

    // ==================== 工具方法 ====================

    /** 在饰品栏中查找生菜饰品（kaleidoscope_cookery:lettuce）。 */
    private static Optional<ItemStack> findLettuceCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isLettuceItem(s))
                        .map(SlotResult::stack));
    }

    /** 判断物品是否为生菜（kaleidoscope_cookery:lettuce）。 */
    static boolean isLettuceItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The lettuce is recognised by its registry namespace and path strings rather than by an
        // item class.
        return id != null
                && "kaleidoscope_cookery".equals(id.getNamespace())
                && "lettuce".equals(id.getPath());
    }

    /** 按品质返回基础速度增益（百分比形式）。 */
    private static double getBaseSpeedBonus(int quality) {
        // Values outside 1 to 3 give 0.0; a quality above 3 passes the caller's ≥ 1 check, so it
        // still starts the cooldown and adds a modifier of size zero.
        return switch (quality) {
            case QUALITY_IRON    -> 0.02;
            case QUALITY_GOLD    -> 0.04;
            case QUALITY_DIAMOND -> 0.06;
            default              -> 0.0;
        };
    }
}
