/*
 * Registers and guards each player's lost core, which is a barrel with a bell directly on top, in
 * the overworld only. Placing either block so that the pair is complete records the barrel
 * position for the placing player and replaces any earlier center of theirs. Breaking a recorded
 * barrel, or the bell above it, is cancelled for anyone but its owner. When the owner breaks it,
 * the owner's record is cleared.
 */
package com.melnotec.lost_journey.home.city.townconter;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lost_journey")
public class TownCenterPlaceListener {

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getLevel().isClientSide()) return;

        BlockPos pos = event.getPos();
        ServerLevel level = (ServerLevel) event.getLevel();
        BlockState placedState = event.getState();
        // Centers are stored without a dimension and read as overworld positions.
        if (level.dimension() != Level.OVERWORLD) return;

        // Bell placed onto a barrel: the barrel below becomes the center.
        if (placedState.is(Blocks.BELL)) {
            BlockPos belowPos = pos.below();
            BlockState belowState = level.getBlockState(belowPos);
            if (belowState.is(Blocks.BARREL)) {
                TownCenterSavedData townData = TownCenterSavedData.get(level);
                townData.setPlayerCenter(player.getUUID(), belowPos);
                player.sendSystemMessage(Component.literal("§a已激活失落核心"));
                return;
            }
        }

        // Barrel placed under an existing bell: the new barrel itself is stored, so both placement
        // orders record the same barrel position.
        if (placedState.is(Blocks.BARREL)) {
            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);
            if (aboveState.is(Blocks.BELL)) {
                TownCenterSavedData townData = TownCenterSavedData.get(level);
                townData.setPlayerCenter(player.getUUID(), pos);
                player.sendSystemMessage(Component.literal("§a已激活失落核心"));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        BlockPos pos = event.getPos();
        if (level.dimension() != Level.OVERWORLD) return;

        TownCenterSavedData townData = TownCenterSavedData.get(level);
        // This matches either the barrel or the bell above it, so breaking either block is
        // guarded.
        UUID ownerId = townData.getOwnerByPosition(pos);
        if (ownerId == null) return;

        if (!ownerId.equals(player.getUUID())) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("§c这是他人的失落核心，无法破坏！"));
            return;
        }

        // ownerId equals the breaker here, so only the breaker's own record is removed.
        townData.removePlayerCenter(player.getUUID());
        player.sendSystemMessage(Component.literal("§c失落核心遭到破坏"));
    }
}
