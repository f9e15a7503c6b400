/*
 * Keeps the keepInventory game rule switched on and adds a penalty on respawn. The rule is set
 * once the server has started and again whenever a server-side level loads, so levels that load
 * after startup also get it. Each respawn that is not an End exit applies one minute of strong
 * Weakness plus the mod's aging effect.
 */
package com.melnotec.lost_journey.library.worldgen;

import com.melnotec.lost_journey.library.effect.ModEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * 永久生效的 keepInventory 游戏规则 + 复活惩罚效果。
 * 在服务器启动和世界加载时强制开启 keepInventory。
 */
@EventBusSubscriber(modid = "lost_journey")
public class KeepInventoryEnforcer {

    /** 服务器启动时开启 keepInventory */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        for (ServerLevel level : server.getAllLevels()) {
            // Passing the server lets the rule run its change callback.
            level.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, server);
        }
    }

    /** 每个维度加载时开启 keepInventory */
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Client-side levels also fire this event, and only server levels are changed.
        if (event.getLevel() instanceof ServerLevel level) {
            level.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, level.getServer());
        }
    }

    /** 复活时施加虚弱与衰老效果 */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End through the exit portal also respawns the player, without a death.
        if (event.getEntity() instanceof ServerPlayer player && !event.isEndConquered()) {
            // 1200 ticks is 60 seconds at 20 ticks per second, and amplifier 4 is level V. The
            // three flags make the effect non-ambient, with visible particles and an icon.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 4, false, true, true));
            // The mod's effect is wrapped into a registry holder for the constructor, and it uses
            // the same duration and level as the Weakness.
            player.addEffect(new MobEffectInstance(
                    BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGING.get()),
                    1200, 4, false, true, true));
        }
    }

}
