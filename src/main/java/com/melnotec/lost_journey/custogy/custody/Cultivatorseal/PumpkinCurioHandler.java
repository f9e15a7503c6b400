/*
 * Gives a player who wears a pumpkin curio one of two transient bonuses, chosen by health: flat
 * attack damage above half health, or lifesteal at or below it. Every handler funnels into
 * refresh, which first strips both modifiers and then adds back at most one. The effects therefore
 * never stack and never outlast the pumpkin. Login, respawn, dimension change and any curio change
 * rerun it at once, and the tick handler reruns it as health moves.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 南瓜饰品处理器 - 生命>50%时攻击力+7/+9/+12（铁/金/钻）；≤50%时吸血15%，耕种值>15时吸血翻倍。
 */
@EventBusSubscriber(modid = "lost_journey")
public class PumpkinCurioHandler {

    /**
     * Fixed ids let refresh remove the exact modifier it added earlier before adding the new one.
     */
    private static final ResourceLocation ATTACK_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "pumpkin_attack_damage");
    private static final ResourceLocation LIFESTEAL_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "pumpkin_lifesteal");

    /**
     * Any curio change triggers a refresh, not only changes involving a pumpkin.
     */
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
     * Health moves all the time, so the side of the half-health line is checked once per second.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        // tickCount % 20 is 0 on one tick in twenty, so the bonus may trail a health change by up
        // to 19 ticks.
        if (player.tickCount % 20 != 0) return;
        refresh(player);
    }

    private static void refresh(ServerPlayer player) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance lifesteal = player.getAttribute(ModAttributes.LIFESTEAL);
        // When the player lacks either attribute, neither modifier is touched.
        if (attack == null || lifesteal == null) return;
        // Transient modifiers are not saved with the player, and removing them here makes every
        // refresh start from no bonus.
        attack.removeModifier(ATTACK_MOD_ID);
        lifesteal.removeModifier(LIFESTEAL_MOD_ID);

        Optional<ItemStack> pumpkinOpt = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.PUMPKIN).map(SlotResult::stack));
        if (pumpkinOpt.isEmpty()) return;
        int quality = ModCompat.getFoodQuality(pumpkinOpt.get());
        // A quality below 1 leaves the player with no bonus at all, since both modifiers were
        // already removed.
        if (quality < 1) return;

        // The test is strictly above half. With 20 max health, 10.5 health gives attack damage,
        // while exactly 10 gives lifesteal.
        if (player.getHealth() > player.getMaxHealth() * 0.5F) {
            // As the tooltip: a base of 4 plus 3/5/8 by quality.
            double bonus = 4 + switch (quality) {
                case 1 -> 3;
                case 2 -> 5;
                case 3 -> 8;
                default -> 0;
            };
            // Example: quality 2 gives 4 + 5 = 9 added to attack damage. A quality above 3 takes
            // the default branch and adds only 4.
            attack.addTransientModifier(new AttributeModifier(ATTACK_MOD_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        } else {
            // The cultivation value comes from the first worn cultivator seal. Without one it is
            // 0, so the lifesteal stays at 0.15.
            int value = CuriosApi.getCuriosInventory(player)
                    .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CultivatorSeal))
                    .map(result -> CultivatorSeal.getCultivationValue(result.stack()))
                    .orElse(0);
            // 15% of the damage dealt, doubled above 15 cultivation value; LifestealHandler heals it.
            double steal = value > 15 ? 0.30 : 0.15;
            // Example: a cultivation value of 16 gives 0.30, while exactly 15 gives 0.15.
            lifesteal.addTransientModifier(new AttributeModifier(LIFESTEAL_MOD_ID, steal, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
