/*
 * Writes a cultivation value bonus onto the worn cultivator seal while a rice panicle curio is
 * worn, sized by the panicle's quality. refresh runs on curio changes, login, respawn and
 * dimension change. It finds the seal, works out the bonus from the first rice panicle (0 if
 * none), and stores it through CultivatorSeal.setRicePanicleExtra. It asks CultivatorSealHandler
 * to recompute the seal's bonuses only when that call reports a change.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 稻穗饰品处理器 - 佩戴稻穗时增加耕种者封印的耕种值（铁+3/金+6/钻+14）。
 */
@EventBusSubscriber(modid = "lost_journey")
public class RicePanicleCurioHandler {

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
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

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    /**
     * The bonus is kept on the worn seal, so every reader of the cultivation value sees it; the seal's
     * slots and awakened bonus are refreshed when it changes.
     */
    private static void refresh(ServerPlayer player) {
        ItemStack seal = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CultivatorSeal).map(SlotResult::stack))
                .orElse(null);
        // Without a worn seal there is nowhere to store the bonus, so nothing is written.
        if (seal == null) return;
        // With no rice panicle worn the bonus is 0, so taking the panicle off writes 0 back to the
        // seal and clears the bonus.
        int bonus = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(CultivatorSeal::isRicePanicleItem))
                .map(result -> getBonus(ModCompat.getFoodQuality(result.stack())))
                .orElse(0);
        if (CultivatorSeal.setRicePanicleExtra(seal, bonus)) {
            CultivatorSealHandler.refreshAllBonuses(player, seal);
        }
    }

    /**
     * Quality 1, 2 and 3 give 3, 6 and 14; any other quality gives 0.
     */
    private static int getBonus(int quality) {
        return switch (quality) {
            case 1 -> 3;
            case 2 -> 6;
            case 3 -> 14;
            default -> 0;
        };
    }
}
