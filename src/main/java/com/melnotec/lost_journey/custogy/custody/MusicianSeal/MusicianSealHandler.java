/*
 * Drives the musician seal from game events on the server. A main-hand right-click with a
 * jukebox-playable item while wearing the seal consumes one of that item. It grants capacity, food
 * and healing, and a point if the record is new. The max-health bonus equals the performance
 * points, but only on an awakened seal. It is recomputed through refreshHealthBonus on each record
 * eaten, every 20 ticks, curio swaps, login, respawn and dimension change. An awakened seal also
 * restores full health once per cooldown when health falls below half.
 */
package com.melnotec.lost_journey.custogy.custody.MusicianSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class MusicianSealHandler {

    /**
     * A fixed modifier id lets each refresh replace the previous bonus instead of stacking a new
     * one.
     */
    private static final ResourceLocation HEALTH_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "musician_health_bonus");

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        // The game posts this once per hand on one click; only the main hand's event eats a record.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack held = player.getMainHandItem();
        Optional<ItemStack> sealOpt = findSealStack(player);
        if (sealOpt.isEmpty()) return;
        ItemStack seal = sealOpt.get();
        // Initialization runs on any main-hand right-click while the seal is worn, even when the
        // held item is not a record.
        MusicianSeal.initializeIfNeeded(seal);

        // Only items carrying the jukebox-playable component count as records.
        if (!held.has(DataComponents.JUKEBOX_PLAYABLE)) return;

        // The item is read before shrink, because shrinking the last one empties the stack.
        // Capacity, food and healing below apply to repeated records too; only the point depends
        // on the record being new.
        MusicianSeal.tryAddPerformancePoint(player, seal, held.getItem());
        SealCapacityUtil.addCapacity(seal, 20);
        held.shrink(1);

        player.getFoodData().eat(2, 0.6F);

        int points = MusicianSeal.getPerformancePoints(seal);
        // Uses the total after this record. For example, 4 points heals 8, or 12 when awakened.
        float healAmount = points * (MusicianSeal.isAwakened(seal) ? 3.0F : 2.0F);
        player.heal(healAmount);

        if (player instanceof ServerPlayer sp) {
            // Applies the new point to max health at once rather than waiting for the next
            // per-second tick.
            refreshHealthBonus(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        // At 20 ticks per second, this runs the rest of the method once a second.
        if (player.tickCount % 20 != 0) return;

        Optional<ItemStack> sealOpt = findSealStack(player);
        if (sealOpt.isEmpty()) {
            // Without a seal the bonus is dropped, so it does not stay after the seal leaves the
            // curio slots.
            removeHealthModifier(player);
            return;
        }
        ItemStack seal = sealOpt.get();

        // 每秒检查一次血量同步
        refreshHealthBonus(player);

        if (!MusicianSeal.isAwakened(seal)) return;

        float health = player.getHealth();
        float maxHealth = player.getMaxHealth();
        // For example, with max health 30, health 14 is below 15, so health is set back to 30.
        if (health < maxHealth * 0.5F) {
            if (!player.getCooldowns().isOnCooldown(seal.getItem())) {
                player.setHealth(maxHealth);
                // 6000 ticks is five minutes. The cooldown is on the item type, so it is shared by
                // every seal the player holds.
                player.getCooldowns().addCooldown(seal.getItem(), 6000);
            }
        }
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Refreshes whether the seal is being equipped, removed or swapped.
        if (event.getFrom().getItem() instanceof MusicianSeal
                || event.getTo().getItem() instanceof MusicianSeal) {
            refreshHealthBonus(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide) {
            refreshHealthBonus(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide) {
            refreshHealthBonus(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide) {
            refreshHealthBonus(player);
        }
    }

    /**
     * The bonus exists only while a worn seal is awakened; any other case removes it.
     */
    private static void refreshHealthBonus(ServerPlayer player) {
        Optional<ItemStack> sealOpt = findSealStack(player);
        if (sealOpt.isPresent()) {
            ItemStack seal = sealOpt.get();
            if (MusicianSeal.isAwakened(seal)) {
                int points = MusicianSeal.getPerformancePoints(seal);
                applyHealthModifier(player, points);
                return;
            }
        }
        removeHealthModifier(player);
    }

    private static void applyHealthModifier(ServerPlayer player, int points) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            // Removing first lets the same id be added again with a new amount. For example, 5
            // points gives +5 max health, and 0 points leaves no modifier.
            attr.removeModifier(HEALTH_MOD_ID);
            if (points > 0) {
                attr.addPermanentModifier(new AttributeModifier(HEALTH_MOD_ID, points, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    private static void removeHealthModifier(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.removeModifier(HEALTH_MOD_ID);
        }
    }

    private static Optional<ItemStack> findSealStack(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio((s) -> s.getItem() instanceof MusicianSeal).map(SlotResult::stack));
    }

    /**
     * 指令“一键完成全部任务”
     */
    public static void finishAllTasks(ServerPlayer player) {
        // Does nothing without a worn seal. Otherwise it initializes, forces the awakened flag and
        // refreshes the bonus, so the health gain applies at once. The message goes to the action
        // bar.
        Optional<ItemStack> sealOpt = findSealStack(player);
        if (sealOpt.isEmpty()) return;
        ItemStack seal = sealOpt.get();
        MusicianSeal.initializeIfNeeded(seal);
        SealCapacityUtil.forceAwaken(seal, MusicianSeal.KEY_AWAKENED);
        refreshHealthBonus(player);
        SealCapacityUtil.playAchievementSound(player);
        player.displayClientMessage(Component.literal("§6[指令] 音乐家封印觉醒已完成。"), true);
    }
}
