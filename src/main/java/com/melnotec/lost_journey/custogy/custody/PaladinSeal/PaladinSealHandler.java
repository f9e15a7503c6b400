/*
 * Applies the paladin seal's effects from game events on the server, locating the first equipped
 * seal through the Curios inventory each time. Undead kills by a wearer add one holy power, and an
 * incoming hit at or above the wearer's health converts all stored holy power into absorption. An
 * awakened wearer's hits on undead gain a bonus from current absorption. Each morning event grants
 * a day-long knight protection effect, and damage the wearer deals shortens it by 30 seconds.
 * finishAllTasks force-awakens the worn seal on demand.
 */
package com.melnotec.lost_journey.custogy.custody.PaladinSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.library.event.TimeEventHandler;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 圣骑士封印 · 事件处理器
 *
 * 救赎打击、圣力护盾、攻击加成、骑士守护光环。
 */
@EventBusSubscriber(modid = "lost_journey")
public class PaladinSealHandler {

    // ======================================================================
    //  工具方法
    // ======================================================================

    private static Optional<ItemStack> findPaladinSeal(Player player) {
        // Returns the first curio whose item is a PaladinSeal, or empty when the player has no
        // Curios inventory or no seal; a second equipped seal is never consulted.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof PaladinSeal)
                        .map(SlotResult::stack));
    }

    // ======================================================================
    //  救赎打击：击杀亡灵 → +1 圣力
    // ======================================================================

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // 击杀者是玩家
        if (event.getSource().getEntity() instanceof Player killer) {
            LivingEntity target = event.getEntity();
            if (!target.isInvertedHealAndHarm()) return; // 只限亡灵

            ItemStack seal = findPaladinSeal(killer).orElse(null);
            if (seal == null) return;

            // Runs the same initialization as equip and tick before any holy power is stored on
            // this stack.
            PaladinSeal.initializeIfNeeded(seal);

            // 所有等级均积累圣力
            PaladinSeal.addHolyPower(seal, 1);
        }
    }

    // ======================================================================
    //  圣力护盾（转化）：承受致命伤害前；觉醒后攻击亡灵加成
    // ======================================================================

    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // ---- 被攻击时的护盾转化 ----
        if (event.getEntity() instanceof ServerPlayer player) {
            ItemStack seal = findPaladinSeal(player).orElse(null);
            if (seal == null) return;

            int holy = PaladinSeal.getHolyPower(seal);
            // A seal with no holy power leaves the hit untouched.
            if (holy <= 0) return;

            // 仅当致命伤害时触发
            if (event.getAmount() < player.getHealth()) return;

            // 将圣力转化为吸收量（减伤由吸收层处理）
            player.setAbsorptionAmount(player.getAbsorptionAmount() + holy);
            // All stored power is spent at once, and damage equal to health counts as fatal. For
            // example, health 6, incoming 8 and holy 12 give 12 more absorption and leave holy at
            // 0; the event's damage amount itself is not changed here.
            PaladinSeal.setHolyPower(seal, 0);
            PaladinSeal.playHolyProtectSound(player);

            // 通知
            player.displayClientMessage(Component.literal(
                    "§e圣光庇护！消耗圣光转化为伤害吸收。"), true);

            // 觉醒后：再赠送 10 秒再生 II
            if (PaladinSeal.isAwakened(seal)) {
                player.addEffect(new MobEffectInstance(
                        MobEffects.REGENERATION, 200, 1, false, true));
            }
        }

        // ---- 玩家攻击时的加成 ----
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            LivingEntity target = event.getEntity();
            if (!target.isInvertedHealAndHarm()) return; // 只限亡灵

            ItemStack seal = findPaladinSeal(attacker).orElse(null);
            if (seal == null) return;

            // 觉醒后：获得额外伤害 = 当前吸收量的 10%
            if (!PaladinSeal.isAwakened(seal)) return;

            // For example, 12 absorption adds 1.2, so a 7-damage hit becomes 8.2; with no
            // absorption the hit is unchanged.
            float absorption = PaladinSeal.getCurrentAbsorption(attacker);
            if (absorption > 0) {
                event.setAmount(event.getAmount() + absorption * 0.1f);
            }
        }
    }

    // ======================================================================
    //  骑士守护光环：每日清晨施加
    // ======================================================================

    @SubscribeEvent
    public static void onGoodMorning(TimeEventHandler.GoodMorningEvent event) {
        ServerPlayer player = event.getPlayer();

        // 检查是否佩戴封印（任何等级均生效）
        ItemStack seal = findPaladinSeal(player).orElse(null);
        if (seal == null) return;

        // The mod effect is wrapped as a registry holder because MobEffectInstance and the player
        // effect methods take a Holder<MobEffect>.
        Holder<MobEffect> knightProtection =
                BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.KNIGHT_PROTECTION.get());
        // 24000 ticks is one full in-game day of knight protection at amplifier 0, not ambient,
        // with visible particles.
        player.addEffect(new MobEffectInstance(knightProtection,
                24000, 0, false, true));
    }

    // ======================================================================
    //  光环衰减：玩家攻击 → 减少光环剩余时长
    // ======================================================================

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // This is a separate listener on the same incoming-damage event. It reacts to any target,
        // not only undead, whenever a seal wearer is the damage source.
        if (event.getEntity().level().isClientSide()) return;

        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            ItemStack seal = findPaladinSeal(player).orElse(null);
            if (seal == null) return;

            Holder<MobEffect> knightProtection =
                    BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.KNIGHT_PROTECTION.get());
            MobEffectInstance effect = player.getEffect(knightProtection);
            if (effect == null) return;

            // 减少 600 ticks = 30 秒
            int newDuration = effect.getDuration() - 600;
            // The effect is removed and re-added with the shorter duration, carrying over its
            // amplifier and display flags. For example, 1000 ticks left becomes 400, while 500
            // left would drop to -100 and the effect simply ends.
            player.removeEffect(knightProtection);
            if (newDuration > 0) {
                player.addEffect(new MobEffectInstance(knightProtection,
                        newDuration, effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            }
        }
    }

    // ======================================================================
    //  功绩完成回调
    // ======================================================================

    /**
     * 强制完成佩戴中封印的觉醒。
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findPaladinSeal(player).orElse(null);
        if (seal == null) return;
        // Initializes before the check, so forceAwaken acts on an initialized stack.
        PaladinSeal.initializeIfNeeded(seal);
        // An already-awakened seal gets no sound or message, so repeated calls change nothing.
        if (!PaladinSeal.isAwakened(seal)) {
            PaladinSeal.forceAwaken(seal);
            SealCapacityUtil.playAchievementSound(player);
            player.displayClientMessage(Component.literal(
                    "§6[指令] 圣骑士封印觉醒已完成。"), true);
        }
    }
}
