/*
 * Feeds each incoming hit on a server player wearing a dragon bone tome into the tome's stored
 * total. Once that total reaches the threshold, it grants resistance, strength and instant health,
 * shows an action-bar message and zeroes the total.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class DragonBoneTomeHandler {

    // 300 点时给出的效果
    private static final int RESISTANCE_DURATION = 200;
    /**
     * Durations are in ticks, so 200 is ten seconds at 20 ticks a second. Instant health acts at
     * once, so 1 tick is enough.
     */
    private static final int STRENGTH_DURATION = 200;
    private static final int HEAL_DURATION = 1;

    // 目标效果等级（amplifier）
    // Resistance III => amplifier 2
    private static final int RESISTANCE_AMPLIFIER = 2;
    // Strength X => amplifier 9
    private static final int STRENGTH_AMPLIFIER = 9;
    // Instant Health V => amplifier 4
    private static final int HEAL_AMPLIFIER = 4;

    private static ItemStack findTome(ServerPlayer player) {
        Optional<SlotResult> result = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof DragonBoneTome));
        return result.map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack tome = findTome(player);
        if (tome.isEmpty()) return;

        // Ensures the key exists before adding. addStoredDamage would read a missing key as 0
        // anyway.
        DragonBoneTome.initializeIfNeeded(tome);

        float actualDamage = event.getAmount();
        double total = DragonBoneTome.addStoredDamage(tome, actualDamage);
        // A single hit triggers at most once, and the reset drops any excess. For example, 295
        // stored plus a 40-point hit gives 303, which triggers and then stores 0, not 3.
        if (total >= DragonBoneTome.THRESHOLD) {
            triggerEffects(player);
            DragonBoneTome.resetStoredDamage(tome);
        }
    }

    private static void triggerEffects(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, RESISTANCE_DURATION, RESISTANCE_AMPLIFIER, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, STRENGTH_DURATION, STRENGTH_AMPLIFIER, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.HEAL, HEAL_DURATION, HEAL_AMPLIFIER, false, true));

        // The true argument sends the text to the action bar rather than to chat.
        player.displayClientMessage(Component.literal("§5[龙骨密册] §d龙鳞守护触发！"), true);
    }
}
