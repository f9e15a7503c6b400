/*
 * Keeps a worn priest seal curio in step with the player's faction effects and with the divine
 * gift types on the main-hand item, working only for a server-side player. Right-clicking with a
 * divine gift scroll while a seal is worn spends one scroll, adds 1 faith to the seal and stores
 * the faction of the scroll's first gift, then runs both refreshes. refreshFactionEffects strips
 * the burning shield, tenacity and burning-time effects and re-adds those of the stored faction,
 * scaled by faith. refreshMainHandGifts sets each main-hand gift to type 1 or 0 from the seal's
 * awakened flag and faction. Login, respawn, curio changes and main-hand swaps rerun these steps,
 * and taking the seal off resets the gifts and removes the effects.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class PriestSealHandler {

    /**
     * Fixed modifier ids let the tenacity and burning-time modifiers be found and removed later.
     * refreshFactionEffects removes them before adding, because an attribute rejects a second
     * modifier with an id it already holds.
     */
    private static final ResourceLocation TENACITY_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "priest_holy_tenacity");
    private static final ResourceLocation BURNING_TIME_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "priest_blaze_burning_time");

    /**
     * Acts only on a server-side right-click by a player wearing a seal. The main-hand stack is
     * checked no matter which hand fired the event, and it must be a divine gift scroll with at
     * least one gift.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        ItemStack held = player.getMainHandItem();

        Optional<ItemStack> sealOpt = findPriestSeal(player);
        if (sealOpt.isEmpty()) return;
        ItemStack seal = sealOpt.get();

        // Runs before any of the seal's faith or faction is read or written below.
        PriestSeal.initializeIfNeeded(seal);

        if (held.getItem() == lost_journey.DIVINE_GIFT_SCROLL.get()) {
            Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(held);
            if (gifts.isEmpty()) return;

            // The faction is taken from the first gift on the scroll
            String faction = null;
            for (String giftId : gifts.keySet()) {
                faction = divinegiftitem.getGiftFaction(giftId);
                break;
            }
            // If the first gift has no faction, the scroll is not used and the event goes on as
            // normal.
            if (faction == null) return;

            // Cancelling with SUCCESS stops the scroll's own use from running for this click.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // One scroll is spent per use, so a stack of 3 drops to 2.
            held.shrink(1);
            player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0F, 1.0F);

            PriestSeal.addFaith(seal, 1);
            PriestSeal.setLastFaction(seal, faction);

            // Effects are refreshed after the new faction is stored so that they read it. The
            // main-hand refresh then sets gift types from that same faction.
            refreshFactionEffects(player);
            refreshMainHandGifts(player);

            // Shows the faith total after the increase on the action bar.
            player.displayClientMessage(Component.literal("§6信仰值 +1（当前: " + PriestSeal.getFaith(seal) + "）"), true);
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only main-hand changes of a server-side player lead to any work; changes to other slots
        // are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // The stack leaving the main hand is reset to type 0: the event hands a copy, so the stack
        // that matches it in the inventory or on the cursor is reset. The incoming stack gets types
        // only while a seal is equipped.
        if (event.getSlot() == EquipmentSlot.MAINHAND) {
            // The search covers the inventory items and the stack carried on the cursor, and skips
            // the incoming stack object itself. Only the first stack equal to the outgoing one in
            // item, count and components is reset.
            Stream.concat(player.getInventory().items.stream(), Stream.of(player.containerMenu.getCarried()))
                    .filter(s -> s != event.getTo() && ItemStack.matches(s, event.getFrom())).findFirst().ifPresent(PriestSealHandler::resetGifts);
            if (findPriestSeal(player).isPresent()) {
                applyGiftType(event.getTo(), player);
            }
        }
    }

    /**
     * Unlike applyGiftType, this ignores the awakened flag. Each main-hand gift becomes type 1 if
     * its faction equals the given one, and 0 otherwise.
     */
    private static void applyFinalAwakening(Player player, String faction) {
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) return;

        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(mainHand);
        for (Map.Entry<String, DivineGiftHelper.GiftData> entry : gifts.entrySet()) {
            String giftId = entry.getKey();
            boolean isTargetFaction = divinegiftitem.getGiftFaction(giftId).equals(faction);
            int type = isTargetFaction ? 1 : 0;
            DivineGiftHelper.setGift(mainHand, giftId, type);
        }
    }

    /**
     * Non-server players are skipped. With a seal worn, the main-hand gifts follow the seal's
     * state; without one, they all fall back to type 0.
     */
    public static void refreshMainHandGifts(Player player) {
        if (!(player instanceof ServerPlayer)) return;
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) return;
        if (findPriestSeal(player).isPresent()) {
            applyGiftType(mainHand, player);
        } else {
            resetGifts(mainHand);
        }
    }

    /**
     * Looks up the seal again, so callers need not pass it. With no gifts or no seal, the stack is
     * left unchanged. Example: on an awakened seal whose last faction is blaze, a gift reported as
     * blaze becomes type 1 and every other gift type 0. On a seal that is not awakened, every gift
     * becomes 0.
     */
    private static void applyGiftType(ItemStack stack, Player player) {
        if (stack.isEmpty()) return;
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(stack);
        if (gifts.isEmpty()) return;

        Optional<ItemStack> sealOpt = findPriestSeal(player);
        if (sealOpt.isEmpty()) return;
        ItemStack seal = sealOpt.get();
        boolean awakened = PriestSeal.isAwakened(seal);

        for (Map.Entry<String, DivineGiftHelper.GiftData> entry : gifts.entrySet()) {
            String giftId = entry.getKey();
            int type;
            if (awakened) {
                String faction = PriestSeal.getLastFaction(seal);
                boolean isTarget = divinegiftitem.getGiftFaction(giftId).equals(faction);
                type = isTarget ? 1 : 0;
            } else {
                type = 0;
            }
            DivineGiftHelper.setGift(stack, giftId, type);
        }
    }

    /**
     * Gifts already at type 0 are skipped, so a stack with no raised gift is never rewritten. An
     * empty stack does nothing.
     */
    public static void resetGifts(ItemStack stack) {
        if (stack.isEmpty()) return;
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(stack);
        for (Map.Entry<String, DivineGiftHelper.GiftData> entry : gifts.entrySet()) {
            String giftId = entry.getKey();
            DivineGiftHelper.GiftData data = entry.getValue();
            if (data.type == 0) continue;
            DivineGiftHelper.setGift(stack, giftId, 0);
        }
    }

    /**
     * Strips all three faction effects first, then adds only those of the seal's last faction, so
     * repeated calls do not stack modifiers. A faction other than blaze or holy, such as an empty
     * one, leaves the player with none of them.
     */
    public static void refreshFactionEffects(Player player) {
        if (!(player instanceof ServerPlayer)) return;

        Optional<ItemStack> sealOpt = findPriestSeal(player);
        if (sealOpt.isEmpty()) return;

        ItemStack seal = sealOpt.get();
        String faction = PriestSeal.getLastFaction(seal);
        int faith = PriestSeal.getFaith(seal);

        removeBurningShield(player);
        removeTenacity(player);
        removeBurningTime(player);

        if (faction.equals("blaze")) {
            // Faith is capped at 80. Faith 30 gives -0.3 times the base burning time, leaving 70%;
            // faith 120 gives -0.8, leaving 20%.
            double pct = Math.min(faith, 80) / 100.0;
            AttributeInstance attr = player.getAttribute(Attributes.BURNING_TIME);
            if (attr != null) {
                attr.addPermanentModifier(new AttributeModifier(
                        BURNING_TIME_MOD_ID, -pct, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            // A duration of -1 makes the effect infinite. The amplifier is the shield level minus
            // one, so level 1 becomes amplifier 0.
            player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get()),
                    -1, PriestSeal.getBurningShieldLevel(faith) - 1));
        } else if (faction.equals("holy")) {
            AttributeInstance attr = player.getAttribute(ModAttributes.TENACITY);
            if (attr != null) {
                // Faith divided by 5.0 is a double division: faith 30 gives 5 + 6 = 11. The cap of
                // 25 is reached at faith 100.
                double amount = Math.min(5.0 + faith / 5.0, 25.0);
                attr.addPermanentModifier(new AttributeModifier(
                        TENACITY_MOD_ID, amount, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * The three remove helpers are also called when the seal is taken off. Each does nothing if
     * its effect or modifier is absent.
     */
    public static void removeBurningShield(Player player) {
        player.removeEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BURNING_SHIELD.get()));
    }

    public static void removeTenacity(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.TENACITY);
        if (attr != null) attr.removeModifier(TENACITY_MOD_ID);
    }

    public static void removeBurningTime(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.BURNING_TIME);
        if (attr != null) attr.removeModifier(BURNING_TIME_MOD_ID);
    }

    /**
     * Force-awakens the worn seal and applies the final gift state; without a seal, nothing
     * happens.
     */
    public static void finishAllTasks(ServerPlayer player) {
        Optional<ItemStack> sealOpt = findPriestSeal(player);
        if (sealOpt.isEmpty()) return;
        ItemStack seal = sealOpt.get();

        PriestSeal.initializeIfNeeded(seal);
        SealCapacityUtil.forceAwaken(seal, PriestSeal.KEY_AWAKENED);

        String faction = PriestSeal.getLastFaction(seal);
        if (faction.isEmpty()) {
            faction = "holy";
            // Stored, so the refreshes below read holy too instead of resetting the gifts.
            PriestSeal.setLastFaction(seal, faction);
        }
        // Sets the gift types directly first. The two refreshes after it then re-add the effects
        // and work out the types again from the now-awakened seal.
        applyFinalAwakening(player, faction);
        refreshFactionEffects(player);
        refreshMainHandGifts(player);

        SealCapacityUtil.playAchievementSound(player);
        player.displayClientMessage(Component.literal("§6[指令] 神官封印觉醒已完成。"), true);
    }

    /**
     * Returns the first curio whose item is a PriestSeal. It is empty when the player has no
     * curios inventory or wears no seal.
     */
    private static Optional<ItemStack> findPriestSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof PriestSeal)
                        .map(result -> result.stack()));
    }

    /**
     * When a seal is worn, login reapplies its effects and gift types. Because
     * refreshFactionEffects removes before it adds, this does not double the modifiers.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        if (findPriestSeal(player).isPresent()) {
            refreshFactionEffects(player);
            refreshMainHandGifts(player);
        }
    }

    /**
     * Runs the same steps as login, after a respawn.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        if (findPriestSeal(player).isPresent()) {
            refreshFactionEffects(player);
            refreshMainHandGifts(player);
        }
    }

    /**
     * Any curio change checks again for a seal. Without one, the main-hand gifts go back to 0 and
     * all three faction effects are removed; with one, everything is refreshed.
     */
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        if (findPriestSeal(player).isEmpty()) {
            resetGifts(player.getMainHandItem());
            removeBurningShield(player);
            removeTenacity(player);
            removeBurningTime(player);
        } else {
            refreshFactionEffects(player);
            refreshMainHandGifts(player);
        }
    }
}
