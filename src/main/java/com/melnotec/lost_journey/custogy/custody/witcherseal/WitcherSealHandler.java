/*
 * Runs the bounty-hunter (witcher) seal through NeoForge events, finding the seal in the player's
 * first matching Curios slot. It registers WitcherHuntData so bounty values reload with datapacks.
 * Projectile hits by a seal wearer on non-player targets trigger an extra pursuit damage through
 * PursuitDamageHandler. Killing the seal's current target adds that entity's bounty to the hunter
 * score, drops reward coins for every rank gained, drops random creeper coins whose kind depends
 * on awakening, and then picks a new target.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.PursuitDamageHandler;
import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.Optional;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class WitcherSealHandler {
    /**
     * Shared generator for the random coin counts dropped on each target kill.
     */
    private static final Random RANDOM = new Random();

    private static Optional<ItemStack> findWitcherSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof witcherseal)
                        .map(SlotResult::stack));
    }

    /**
     * Spawns the stack where the dead entity stands; empty stacks are skipped, so no empty item
     * entity is created.
     */
    private static void dropCoins(LivingEntity deadEntity, ItemStack coinStack) {
        if (coinStack.isEmpty()) return;

        // 创建物品实体
        ItemEntity itemEntity = new ItemEntity(
                deadEntity.level(),
                deadEntity.getX(),
                deadEntity.getY(),
                deadEntity.getZ(),
                coinStack
        );

        // 将物品实体添加到世界中
        deadEntity.level().addFreshEntity(itemEntity);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new WitcherHuntData());
    }

    // 远程攻击加成
    @SubscribeEvent
    public static void onRangedAttack(LivingIncomingDamageEvent event) {
        // 跳过追猎伤害
        if (PursuitDamageHandler.isPursuitDamage(event.getSource())) return;

        // Checking for a ServerLevel limits this to the server and gives the level that
        // applyPursuitDamage needs.
        if (!(event.getEntity().level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Players are never targets of the ranged bonus.
        if (event.getEntity() instanceof Player) {
            return;
        }

        DamageSource source = event.getSource();
        // Only damage whose direct entity is a projectile counts, so melee hits from the same
        // player get nothing.
        if (!(source.getDirectEntity() instanceof Projectile)) {
            return;
        }

        // The projectile's owner must be a player wearing the seal.
        if (!(source.getEntity() instanceof Player player)) {
            return;
        }

        ItemStack seal = findWitcherSeal(player).orElse(null);
        if (seal == null) {
            return;
        }

        // A bonus of zero or less means the seal's current state gives no ranged boost.
        int bonus = witcherseal.getRangedBonusDamage(seal);
        if (bonus <= 0) {
            return;
        }

        PursuitDamageHandler.applyPursuitDamage(event.getEntity(), serverLevel, source.getDirectEntity(), player, bonus);
    }

    // 击杀追猎目标处理
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.level().isClientSide) return;

        // getEntity() is the responsible entity, so kills made with a projectile count for the
        // player who shot it.
        if (!(event.getSource().getEntity() instanceof Player killer)) {
            return;
        }

        ItemStack seal = findWitcherSeal(killer).orElse(null);
        if (seal == null) return;

        // 检查是否是当前追猎目标
        EntityType<?> currentTarget = witcherseal.getCurrentTarget(seal);
        // Only the exact entity type stored on the seal counts; other kills change neither score
        // nor coins.
        if (currentTarget == null || entity.getType() != currentTarget) {
            return;
        }
        // When the target type is player, dying by one's own hand earns nothing.
        if (currentTarget == EntityType.PLAYER && entity == killer) return;

        // 获取赏金值（从 JSON 数据中获取，若无则使用默认值 1）
        ResourceLocation targetId = EntityType.getKey(entity.getType());
        // Entities missing from the hunt data pay the default bounty of 1.
        int bountyValue = WitcherHuntData.getBounty(targetId);

        // 增加猎人分数
        int oldScore = witcherseal.addHunterScore(seal, bountyValue);
        // The new score is rebuilt from the value addHunterScore returns, so a bounty of 5 on an
        // old score of 10 gives 15.
        int newScore = oldScore + bountyValue;

        // 检查猎人等级变化
        int oldRank = witcherseal.getHunterRank(seal);
        int newRank = witcherseal.calculateRank(newScore);
        if (newRank > oldRank) {
            // 发放等级提升奖励
            for (int r = oldRank + 1; r <= newRank; r++) {
                int rewardCount = witcherseal.getRankReward(r);
                ItemStack rewardCoins = ModCompat.createDiamondCreeperCoinStack(rewardCount);
                dropCoins(entity, rewardCoins);
            }
            // The rank is stored only after all rewards drop, and only ever rises here.
            witcherseal.setRank(seal, newRank);
            if (killer instanceof ServerPlayer sp) {
                witcherseal.playActivateSound(sp);
            }
        }

        // 在死亡实体位置掉落苦力怕币
        boolean awakened = witcherseal.isAwakened(seal);
        if (awakened) {
            // 觉醒状态：铁苦力怕币 2~3 枚
            int ironCount = 2 + RANDOM.nextInt(2);
            ItemStack ironCoins = ModCompat.createIronCreeperCoinStack(ironCount);
            dropCoins(entity, ironCoins);
        } else {
            // 未觉醒状态：铜苦力怕币 1~2 枚
            int copperCount = 1 + RANDOM.nextInt(2);
            ItemStack copperCoins = ModCompat.createCopperCreeperCoinStack(copperCount);
            dropCoins(entity, copperCoins);
        }

        // 重置追猎目标
        witcherseal.resetTarget(seal, killer.level());
    }

    // 任务完成处理
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findWitcherSeal(player).orElse(null);
        if (seal == null) return;

        // Initialising first lets forceAwaken work on a seal that has never been set up.
        witcherseal.initializeIfNeeded(seal);
        SealCapacityUtil.forceAwaken(seal, witcherseal.KEY_AWAKENED);
        SealCapacityUtil.playAchievementSound(player);
        // The true flag shows the message above the hotbar instead of in chat; unlike the Smith
        // seal, no level or attribute update follows.
        player.displayClientMessage(Component.literal("§6[指令] 赏金猎人封印觉醒已完成。"), true);
    }
}
