/*
 * Turns eating bread while wearing a SoullessMask named NAME_CHOUJIAO into healing. When bread use
 * starts and the player is off cooldown, the current food level is stored for that player. When
 * use finishes, the stored value is taken out, food and saturation are set to 0, and the saved
 * amount heals the player up to max health. Any remainder becomes absorption one tick later and
 * starts a 1200-tick cooldown keyed by UUID.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "lost_journey")
public class SoullessChoujiaoHandler {

    private static final int COOLDOWN_TICKS = 1200;
    private static final Map<UUID, Long>   COOLDOWN    = new ConcurrentHashMap<>();
    /**
     * Holds the food level from the start of use until the matching Finish event removes it; a
     * missing entry means no conversion for that bite.
     */
    private static final Map<UUID, Integer> SAVED_HUNGER = new ConcurrentHashMap<>();

    private static Optional<ItemStack> findChoujiaoMask(Player player) {
        return top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return SoullessMask.NAME_CHOUJIAO.equals(s.getHoverName().getString().trim());
                }).map(slotResult -> slotResult.stack()));
    }

    @SubscribeEvent
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItem().is(Items.BREAD)) return;
        if (findChoujiaoMask(player).isEmpty()) return;

        long gameTime = player.level().getGameTime();
        Long cdUntil = COOLDOWN.get(player.getUUID());
        // While on cooldown no food level is saved, so the Finish handler finds no entry and the
        // bread is eaten normally.
        if (cdUntil != null && gameTime < cdUntil) return;

        SAVED_HUNGER.put(player.getUUID(), player.getFoodData().getFoodLevel());
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItem().is(Items.BREAD)) return;
        if (findChoujiaoMask(player).isEmpty()) return;

        Integer saved = SAVED_HUNGER.remove(player.getUUID());
        if (saved == null) return;

        int hunger = saved;
        player.getFoodData().setFoodLevel(0);
        player.getFoodData().setSaturation(0.0F);

        ServerLevel level = (ServerLevel) player.level();

        // 溢出转吸收
        float maxHP = player.getMaxHealth();
        float hpBefore = player.getHealth();
        // Example: food 14 and health 16 of 20 heal 4, leaving 10 as excess.
        float heal = Math.min(hunger, maxHP - hpBefore);
        float excess = hunger - heal;

        if (heal > 0) player.heal(heal);
        if (excess > 0) {
            // The remainder is added to existing absorption by a task run one tick later, which is
            // skipped if the player has died by then.
            level.getServer().tell(new net.minecraft.server.TickTask(1, () -> {
                if (!player.isAlive()) return;
                float newTotal = player.getAbsorptionAmount() + excess;
                player.setAbsorptionAmount(newTotal);
            }));
            COOLDOWN.put(player.getUUID(), player.level().getGameTime() + COOLDOWN_TICKS);
        }
    }
}
