/*
 * Gives a wearer of the SoullessMask whose trimmed display name equals NAME_KONGYI a moving light
 * and a glowing aura, all on the server. Every 10 ticks the player tick looks up the mask through
 * Curios. If the mask is found, the tick moves a level-15 light block to head height and applies
 * Glowing to the player and to living entities in a 6-block box, and it also sets undead on fire.
 * LIGHT_POSITIONS records which light block each player owns. The mask-missing path, logout and
 * dimension change all clear entries through removeLightFor.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * - 佩戴者周围6格：给予玩家+生物发光
 * - 不死生物额外附加燃烧效果
 * - 玩家头顶放置光源（动态）
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessKongyiHandler {

    private static final String NAME = SoullessMask.NAME_KONGYI;
    /**
     * Amount added to each side of the player's bounding box, so the search area is a box, not a
     * sphere. No distance test follows, so an entity near a corner of that box is still affected.
     */
    private static final double RADIUS = 6.0;
    private static final int LIGHT_LEVEL = 15;

    // 玩家UUID -> 当前放置的光源方块位置
    private static final Map<UUID, BlockPos> LIGHT_POSITIONS = new HashMap<>();
    /**
     * Entity-type tag in the vanilla namespace, checked per entity on each pulse, so data packs
     * that edit the tag change which mobs catch fire.
     */
    private static final TagKey<EntityType<?>> UNDEAD_TAG = TagKey.create(
            Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("undead"));

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    /**
     * The first Curios item that is a SoullessMask with the trimmed hover name equal to NAME wins.
     * The result is empty when the player has no Curios inventory or no such item, so the
     * displayed name, not the item class alone, selects this effect.
     */
    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    /**
     * Built once: the vanilla light block set to level 15, reused for every placement.
     */
    private static final BlockState LIGHT_STATE = Blocks.LIGHT.defaultBlockState()
            .setValue(LightBlock.LEVEL, LIGHT_LEVEL);

    /**
     * Clears the spot only if it still holds a light block, so any other block placed there since
     * is left alone. Flag 3 notifies neighbours and sends the change to clients.
     */
    private static void removeLightBlock(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(Blocks.LIGHT)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Drops the tracked entry before touching the world; a player with no entry makes this a
     * no-op.
     */
    private static void removeLightFor(UUID uuid, Level level) {
        BlockPos pos = LIGHT_POSITIONS.remove(uuid);
        if (pos != null) removeLightBlock(level, pos);
    }

    /**
     * Works only for server players whose tickCount is a multiple of 10. Glowing lasts 120 ticks
     * and is renewed every 10, so it stays on while the mask is worn and runs out about 6 seconds
     * after. The effect flags hide particles but keep the icon.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 每 10 tick 执行一次（0.5秒）
        if (player.tickCount % 10 != 0) return;

        ServerLevel level = player.serverLevel();
        UUID uuid = player.getUUID();
        BlockPos headPos = player.blockPosition().above();

        Optional<ItemStack> maskOpt = findMask(player);

        // After the mask is taken off, the light goes on the next pulse, at most 10 ticks later.
        if (maskOpt.isEmpty()) {
            // 只移除发光光源
            removeLightFor(uuid, level);
            return;
        }

        // === 发光光源：玩家头顶 ===
        BlockPos oldPos = LIGHT_POSITIONS.get(uuid);
        // Placement only happens when the head block changed. For example, moving from y=64 to
        // y=65 removes the old light before placing the new one, so each player tracks at most one
        // light. A head block that is not air (water, a door, a plant) gets no light and is kept.
        if (!headPos.equals(oldPos)) {
            if (oldPos != null) removeLightBlock(level, oldPos);
            if (level.getBlockState(headPos).isAir()) {
                level.setBlock(headPos, LIGHT_STATE, 3);
                LIGHT_POSITIONS.put(uuid, headPos);
            } else {
                // Forgetting the entry makes the next pulse compare against null, so a light is
                // placed as soon as the head block turns to air, even if the player has not moved.
                LIGHT_POSITIONS.remove(uuid);
            }
        }

        // === 发光效果：周围6格生物给予6秒发光 ===
        // 玩家自身（6秒）
        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, false, false, true));
        // 周围生物（6秒）+ 不死生物燃烧
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RADIUS),
                e -> e != player && e.isAlive())) {
            // Every living entity in the box except the wearer, other players included, gets the
            // same 120-tick glow.
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, false, false, true));
            // 不死生物给予燃烧（120 tick = 6秒）
            if (entity.getType().is(UNDEAD_TAG)) {
                // Sets the remaining burn to 120 ticks each pulse, replacing whatever was left.
                // Because pulses are 10 ticks apart, an undead that stays in range keeps burning.
                entity.setRemainingFireTicks(120);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Clears the light in the level the player is in when leaving.
        removeLightFor(player.getUUID(), player.serverLevel());
    }

    /**
     * On a change of dimension the light is cleared in the level left, not at the same spot in the
     * new one.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        removeLightFor(player.getUUID(), player.server.getLevel(event.getFrom()));
    }
}
