/*
 * Lets a player who owns a town center start a raid by finishing the use of a vanilla goat horn.
 * Candidates are raid types of any category whose difficulty does not exceed the world level. Only
 * the hardest of those are kept, and one is picked at random. The raid starts at the player's town
 * center rather than where the player stands, is owned by that player, and costs one horn.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.home.city.townconter.TownCenterSavedData;
import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * 使用山羊角召唤袭击。
 * 检测玩家是否拥有城镇中心，并根据当前世界等级选择最高难度的可用袭击。
 */
@EventBusSubscriber(modid = "lost_journey")
public class RaidSummonHandler {

    @SubscribeEvent
    public static void onUseHorn(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        ItemStack usedItem = event.getItem();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(usedItem.getItem());
        // Any item in the minecraft namespace whose path contains goat_horn qualifies; items from
        // other namespaces are ignored.
        if (!"minecraft".equals(itemId.getNamespace()) || !itemId.getPath().contains("goat_horn")) return;

        ServerLevel level = (ServerLevel) player.level();

        // 查找玩家的城镇中心
        TownCenterSavedData townData = TownCenterSavedData.get(level);
        BlockPos playerCenter = townData.getPlayerCenter(player.getUUID());
        // Without a stored town center, the method returns before the horn is consumed.
        if (playerCenter == null) {
            player.sendSystemMessage(Component.literal("§c你没有设置城镇中心，无法召唤袭击！"));
            return;
        }

        int worldLevel = WorldDifficultyData.get(level).getDifficultyLevel();

        Registry<Raiddata> registry = level.getServer()
                .registryAccess()
                .registry(Raiddata.REGISTRY_KEY)
                .orElse(null);
        if (registry == null) return;

        List<Raiddata> candidates = registry.stream()
                .filter(raid -> raid.difficultyLevel() <= worldLevel)
                .toList();

        if (candidates.isEmpty()) {
            player.sendSystemMessage(Component.literal("§c当前世界等级过低，没有可用的袭击！"));
            return;
        }

        // For example, with world level 3 and raids of difficulty 1, 2, 2 and 4, the candidates
        // are 1, 2 and 2. maxDiff is then 2, and one of the two is picked at random. The list is
        // non-empty here, so the fallback of 0 is never used.
        int maxDiff = candidates.stream().mapToInt(Raiddata::difficultyLevel).max().orElse(0);
        List<Raiddata> top = candidates.stream().filter(r -> r.difficultyLevel() == maxDiff).toList();
        Raiddata selected = top.get(level.random.nextInt(top.size()));

        Raid raid = RaidManager.startRaid(level, playerCenter, selected, false);
        raid.setOwner(player.getUUID());

        player.sendSystemMessage(Component.literal("§e[袭击召唤] " + selected.name() + " (难度 " + selected.difficultyLevel() + ")"));
        // One item is removed from the hand that used the horn, and only after the raid has
        // started.
        player.getItemInHand(player.getUsedItemHand()).shrink(1);
    }
}
