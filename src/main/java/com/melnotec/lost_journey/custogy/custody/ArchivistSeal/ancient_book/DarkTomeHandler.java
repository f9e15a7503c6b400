/*
 * Weakens harmful effects on a server player who wears a dark tome curio, trading experience
 * levels for lower effect levels. When an effect is added, the handler checks for the tome,
 * whether the effect is harmful and its amplifier. It then schedules a server task that removes
 * the stored effect, adds a weaker copy and charges levels. A shared flag stops the effect added
 * by that task from being weakened a second time.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class DarkTomeHandler {

    /**
     * Set while either the event handler or its scheduled task runs. The addEffect call in the
     * task fires this same event, and the set flag makes that nested call return at once.
     */
    private static final AtomicBoolean PROCESSING = new AtomicBoolean(false);

    private static ItemStack findTome(ServerPlayer player) {
        Optional<SlotResult> result = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof DarkTome));
        return result.map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!PROCESSING.compareAndSet(false, true)) return;
        try {
            ItemStack tome = findTome(player);
            if (tome.isEmpty()) return;

            MobEffectInstance effect = event.getEffectInstance();
            if (effect == null) return;
            if (effect.getEffect().value().isBeneficial()) return;

            int amplifier = effect.getAmplifier();
            // Amplifier 0 (level I) is never reduced, so the new amplifier below never drops under
            // 0.
            if (amplifier < 1) return;

            // 降级与消耗
            final int reduceBy;
            final int levelCost;
            // Amplifier 6 (level VII) drops to 4 for 2 levels, and amplifier 3 (level IV) drops to
            // 2 for 1 level.
            if (amplifier >= 5) {
                reduceBy = 2;
                levelCost = 2;
            } else {
                reduceBy = 1;
                levelCost = 1;
            }

            // The game stores the incoming instance only after this event, so the swap runs as a
            // task once it is stored: the stored instance is removed so the weaker one replaces
            // it. Duration and display flags are copied from it.
            player.getServer().tell(new TickTask(player.getServer().getTickCount(), () -> {
                // The outer finally has already cleared the flag before the task runs. Taking the
                // flag here covers the Added event that the addEffect call below fires.
                if (!PROCESSING.compareAndSet(false, true)) return;
                try {
                    // The levels are the price: a player who cannot pay them keeps the effect.
                    if (player.experienceLevel < levelCost) return;
                    player.removeEffect(effect.getEffect());
                    player.addEffect(new MobEffectInstance(
                            effect.getEffect(),
                            effect.getDuration(),
                            amplifier - reduceBy,
                            effect.isAmbient(),
                            effect.isVisible(),
                            effect.showIcon()
                    ));
                    // The check above ran in this same task, so the player holds at least
                    // levelCost levels at this point.
                    player.giveExperienceLevels(-levelCost);
                } finally {
                    PROCESSING.set(false);
                }
            }));
        } finally {
            PROCESSING.set(false);
        }
    }
}
