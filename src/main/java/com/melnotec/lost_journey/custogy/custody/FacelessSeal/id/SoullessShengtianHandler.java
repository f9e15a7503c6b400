/*
 * Raises the wearer's attack damage as total damage dealt grows while the SoullessMask named
 * NAME_SHENGTIAN is worn. Each hit's amount from LivingDamageEvent.Pre is added to a double in the
 * stack's custom data. calculateBonus maps that total to a flat bonus through the TIERS table. The
 * bonus is a transient ATTACK_DAMAGE modifier under MOD_ATTACK, updated on each counted hit and
 * rebuilt or removed by a 20-tick pulse. The stored total is reset to zero when the wearer dies.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * - 佩戴时累积造成的伤害，按累积阈值获得攻击伤害加成
 * - 佩戴者死亡时累积伤害清零
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessShengtianHandler {

    private static final String NAME = SoullessMask.NAME_SHENGTIAN;

    // NBT标签 - 攻击累积
    private static final String TAG_DAMAGE = "shengtian_damage";

    // 多级攻击加成 [累积伤害阈值, 加成伤害]
    private static final int[][] TIERS = {
        {100, 1}, {300, 3}, {600, 6}, {1000, 9}, {1500, 13},
        {3000, 17}, {5000, 21}, {10000, 26}, {20000, 35}
    };

    /**
     * The modifier is transient, so it is not saved with the player. The 20-tick pulse restores it
     * from the stored total after a reload or a relog.
     */
    private static final ResourceLocation MOD_ATTACK =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "shengtian_attack");

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    // ==================== NBT 累积伤害 ====================

    public static double getDamageDealt(ItemStack stack) {
        // Missing data reads as 0.0, so a fresh mask starts with no bonus.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getDouble(TAG_DAMAGE);
    }

    private static void setDamageDealt(ItemStack stack, double total) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Clamped at 0, so a negative total is stored as 0.
        tag.putDouble(TAG_DAMAGE, Math.max(0, total));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Scans every tier in order and keeps the last one reached, which relies on the thresholds
     * rising. For example, 750 passes 100, 300 and 600 but not 1000, giving 6. Totals under 100
     * give 0, and any total from 20000 up gives 35.
     */
    public static int calculateBonus(double totalDamage) {
        int bonus = 0;
        for (int[] tier : TIERS) {
            if (totalDamage >= tier[0]) bonus = tier[1];
        }
        return bonus;
    }

    // ==================== 属性修改器 ====================

    private static void updateModifier(ServerPlayer player, double totalDamage) {
        int bonus = calculateBonus(totalDamage);
        AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;

        AttributeModifier existing = attr.getModifier(MOD_ATTACK);
        // This runs on every counted hit and every second, so an existing modifier that already
        // matches the bonus is left in place.
        if (existing != null && Math.abs(existing.amount() - (double) bonus) < 0.01) return;

        // Remove-then-add replaces an outdated amount. A bonus of 0 just drops the modifier.
        if (existing != null) attr.removeModifier(MOD_ATTACK);
        if (bonus > 0) {
            attr.addTransientModifier(new AttributeModifier(MOD_ATTACK, bonus,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr != null) attr.removeModifier(MOD_ATTACK);
    }

    // ==================== 事件：累积伤害 ====================

    @SubscribeEvent
    public static void onPlayerDealDamage(LivingDamageEvent.Pre event) {
        DamageSource source = event.getSource();
        // Only damage credited to a server player counts, and a projectile's shooter counts as the
        // source.
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        Optional<ItemStack> maskOpt = findMask(player);
        if (maskOpt.isEmpty()) return;

        // The amount about to be taken from the target after damage reductions, as changed by
        // earlier listeners. Zero or negative amounts add nothing.
        double dealt = event.getNewDamage();
        if (dealt <= 0) return;

        // 累加伤害
        ItemStack mask = maskOpt.get();
        // For example, a total of 95 plus a hit of 8 gives 103, which crosses the first tier, so
        // updateModifier adds +1 attack at once.
        double total = getDamageDealt(mask) + dealt;
        setDamageDealt(mask, total);

        // 更新加成
        updateModifier(player, total);
    }

    // ==================== 事件：装备变化 ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 每 20 tick 执行一次（1秒）
        if (player.tickCount % 20 != 0) return;

        Optional<ItemStack> maskOpt = findMask(player);
        if (maskOpt.isEmpty()) {
            // With no matching mask worn, the bonus is removed within 20 ticks of taking the mask
            // off.
            removeModifier(player);
        } else {
            // 恢复加成
            double total = getDamageDealt(maskOpt.get());
            updateModifier(player, total);
        }
    }

    // ==================== 事件：死亡清零 ====================

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        findMask(player).ifPresent(mask -> {
            // Only a worn matching mask is reset; a mask not worn at death keeps its stored total.
            setDamageDealt(mask, 0);
        });
        // 修改器在下次 tick 检查时按清零后的伤害更新
    }
}
