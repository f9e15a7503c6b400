/*
 * Keeps a transient modifier on the player's Curios "mask" slot group in step with whether a
 * FacelessSeal is worn and awakened. updateMaskSlots does every add: it first drops any modifier
 * under SLOT_MODIFIER_ID, then adds one back when a seal stack is given, so repeated calls never
 * stack bonuses. Curio changes, login and respawn look the seal up again before refreshing. The
 * seal's own equip and awakening hooks pass their stack in directly, and unequip calls
 * removeAllBonuses. finishAllTasks forces awakening for a command and then runs the same refresh.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class FacelessSealHandler {

    private static final ResourceLocation SLOT_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "faceless_mask_slots");
    private static final int EXTRA_MASK_SLOTS = 2;

    /**
     * Returns the stack in the first curio slot holding a FacelessSeal, or empty when none is worn
     * or the player has no Curios inventory.
     */
    private static Optional<ItemStack> findFacelessSeal(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof FacelessSeal)
                        .map(slotResult -> slotResult.stack()));
    }

    public static void updateMaskSlots(ServerPlayer player, ItemStack seal) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            inv.getStacksHandler("mask").ifPresent(stacks -> {
                // Removing first makes each call idempotent; a null or empty seal leaves the group
                // with no modifier at all.
                stacks.removeModifier(SLOT_MODIFIER_ID);
                if (seal != null && !seal.isEmpty()) {
                    // ADD_VALUE adds this number to the group's slot count: a dormant seal adds 2
                    // slots and an awakened one adds 4.
                    int slots = FacelessSeal.isAwakened(seal) ? 4 : 2;
                    stacks.addTransientModifier(new AttributeModifier(SLOT_MODIFIER_ID, slots,
                            AttributeModifier.Operation.ADD_VALUE));
                }
            });
        });
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        ItemStack seal = findFacelessSeal(player).orElse(null);
        updateMaskSlots(player, seal);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncOnJoin(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncOnJoin(player);
        }
    }

    /**
     * Recomputes the modifier from whatever seal is worn now, so login and respawn end in the same
     * state as a curio change.
     */
    private static void syncOnJoin(ServerPlayer player) {
        ItemStack seal = findFacelessSeal(player).orElse(null);
        updateMaskSlots(player, seal);
    }

    public static void applyAllBonuses(ServerPlayer player, ItemStack seal) {
        FacelessSeal.initializeIfNeeded(seal);
        updateMaskSlots(player, seal);
    }

    public static void removeAllBonuses(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("mask").ifPresent(stacks ->
                        stacks.removeModifier(SLOT_MODIFIER_ID)));
    }

    /**
     * 指令接口：快速完成无面者任务。
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findFacelessSeal(player).orElse(null);
        if (seal == null) return;

        FacelessSeal.initializeIfNeeded(seal);
        if (!FacelessSeal.isAwakened(seal)) {
            // forceAwaken sets the flag without waiting for the capacity threshold checked in the
            // tick; a seal that is already awakened skips the refresh and sound but still gets the
            // message.
            SealCapacityUtil.forceAwaken(seal, FacelessSeal.KEY_AWAKENED);
            updateMaskSlots(player, seal);
            SealCapacityUtil.playAchievementSound(player);
        }

        player.displayClientMessage(Component.literal("§6[指令] 无面者封印觉醒已完成。"), true);
    }
}
