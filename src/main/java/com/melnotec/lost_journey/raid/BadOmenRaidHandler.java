/*
 * Turns the vanilla Bad Omen effect into one of the mod's own raids. Once per second, on the
 * server tick, each online player with Bad Omen is checked for a village meeting point within 48
 * blocks. When one is found, the effect is removed. A raid of the illager category is then picked
 * at random from the raid registry, among those whose difficulty does not exceed the world level.
 * The raid is started through RaidManager at the player's position and is owned by that player.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyData;
import com.melnotec.lost_journey.lost_journey;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 监听不祥之兆效果，当玩家在村庄附近（被村民认可的不祥之兆）时，
 * 触发自定义灾厄袭击，袭击类型从袭击注册表中，根据当前世界等级随机选取。
 */
@EventBusSubscriber(modid = "lost_journey")
public class BadOmenRaidHandler {

    private static final int CHECK_INTERVAL = 20; // 每秒检查一次
    private static final int VILLAGE_RADIUS = 48; // 村庄检测范围

    /**
     * The counter is static, so it keeps counting across server sessions in the same process. Its
     * only job is to select every twentieth tick.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        tickCounter++;
        // With an interval of 20, ticks 20, 40 and 60 pass and all others return early, so at 20
        // ticks per second the scan runs about once a second.
        if (tickCounter % CHECK_INTERVAL != 0) return;

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // 检查玩家是否有不祥之兆（无论等级）
            MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
            // The effect's amplifier is never read; only its presence matters.
            if (badOmen == null) continue;

            // 检查玩家是否在村庄附近（模拟“被村民认可”）
            if (isNearVillage(player)) {
                // 清除不祥之兆效果
                player.removeEffect(MobEffects.BAD_OMEN);
                // 触发自定义袭击
                startCustomRaid(player, (ServerLevel) player.level());
            }
        }
    }

    /**
     * 简单判断玩家是否在村庄内（通过查询召集点 POI）
     */
    private static boolean isNearVillage(ServerPlayer player) {
        // Any meeting point (the bell position in vanilla villages) within VILLAGE_RADIUS of the
        // player's block position counts, whether or not it is claimed.
        ServerLevel level = (ServerLevel) player.level();
        BlockPos playerPos = player.blockPosition();

        // 查找附近的召集点 POI（MEETING 点）
        return level.getPoiManager().getInRange(
                type -> type.is(PoiTypes.MEETING),
                playerPos,
                VILLAGE_RADIUS,
                PoiManager.Occupancy.ANY
        ).findAny().isPresent();
    }

    /**
     * 启动自定义灾厄袭击
     */
    private static void startCustomRaid(ServerPlayer player, ServerLevel level) {
        // 从注册表中获取所有 ILLAGER 类型的袭击
        Registry<Raiddata> registry = level.getServer()
                .registryAccess()
                .registry(Raiddata.REGISTRY_KEY)
                .orElse(null);
        // If the raid registry is absent, the method returns quietly without a message.
        if (registry == null) return;

        int worldLevel = WorldDifficultyData.get(level).getDifficultyLevel();

        // 筛选出所有 ILLAGER 类型的袭击，且难度等级 <= 当前世界等级
        List<Raiddata> illagerRaids = registry.stream()
                .filter(r -> r.category() == Raiddata.RaidCategory.ILLAGER)
                .filter(r -> r.difficultyLevel() <= worldLevel)
                .toList();

        // For example, with world level 2 and illager raids of difficulty 1, 3 and 5, only the
        // first qualifies. With world level 0, none do, and the player is told the level is too
        // low.
        if (illagerRaids.isEmpty()) {
            lost_journey.LOGGER.info("不祥之兆拦截：没有可用的灾厄袭击（世界等级 {}）", worldLevel);
            player.sendSystemMessage(Component.literal("§c当前世界等级过低，灾厄无法降临！"));
            return;
        }

        // 随机选择一个
        Raiddata raidType = illagerRaids.get(level.random.nextInt(illagerRaids.size()));

        // 在玩家位置启动袭击
        BlockPos center = player.blockPosition();
        // false is passed as the commander-mode flag, and the raid is centred on the player's own
        // block position.
        Raid raid = RaidManager.startRaid(level, center, raidType, false);

        // 设置玩家为袭击拥有者
        raid.setOwner(player.getUUID());

        // 发送提示消息
        player.sendSystemMessage(Component.literal("§c☀ §4不祥之兆触发了灾厄袭击！"));
        // The § codes colour the text: red for the label, yellow for the raid name and grey for
        // the difficulty.
        player.sendSystemMessage(Component.literal("§c袭击: §e" + raidType.name() + " §7(难度 " + raidType.difficultyLevel() + ")"));
        lost_journey.LOGGER.info("玩家 {} 的不祥之兆触发了灾厄袭击: {} (难度 {})",
                player.getName().getString(), raidType.name(), raidType.difficultyLevel());
    }
}
