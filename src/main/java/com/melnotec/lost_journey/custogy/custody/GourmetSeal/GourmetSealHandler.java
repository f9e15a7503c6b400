/*
 * Server-side event logic for the gourmet seal. Feasts come from the seal's equip and tick hooks
 * through triggerFeastOnEquip or autoRefreshFeast; both call generateFeast, which draws FEAST_SIZE
 * shuffled ids from GourmetFeastData. Right-clicking an item that is on the worn seal's feast
 * consumes one and records it. The fifth distinct dish completes the feast, adds deliciousness,
 * re-applies the max-health bonus and starts both a real-time and an item cooldown. Once the seal
 * is awakened, each finished item use stacks Strength. The class also registers the data loader
 * and offers a command helper that forces awakening.
 */
package com.melnotec.lost_journey.custogy.custody.GourmetSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.lost_journey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 美食家封印物游戏事件处理器。
 *
 * 负责大餐菜品的食用、生命值加成应用、使用物品后的力量效果和大餐生成。
 */
@EventBusSubscriber(modid = "lost_journey")
public class GourmetSealHandler {

    /**
     * A fixed id lets applyHealthBonus replace the old modifier and removeHealthBonus find it.
     */
    private static final ResourceLocation HEALTH_MOD =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "gourmet_health");

    // ================================================================
    //  Curios 查找辅助方法
    // ================================================================

    private static Optional<ItemStack> findGourmetSeal(Player player) {
        // Only the first seal in the Curios inventory is found; stacks in the normal inventory do
        // not count for events.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof GourmetSeal)
                        .map(result -> result.stack()));
    }

    /**
     * Order is the worn curio, then the main inventory including the hotbar, then the offhand.
     * contains compares by identity because ItemStack does not override equals, so only the very
     * same stack object is skipped.
     */
    private static List<ItemStack> findAllGourmetSeals(Player player) {
        List<ItemStack> seals = new ArrayList<>();
        // 检查饰品栏
        findGourmetSeal(player).ifPresent(seals::add);
        // 检查物品栏（寻找未装备的封印物）
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof GourmetSeal && !seals.contains(stack)) {
                seals.add(stack);
            }
        }
        // 检查副手
        ItemStack offhand = player.getInventory().offhand.get(0);
        if (offhand.getItem() instanceof GourmetSeal && !seals.contains(offhand)) {
            seals.add(offhand);
        }
        return seals;
    }

    // ================================================================
    //  生命值加成
    // ================================================================

    /**
     * 重算并应用生命值加成（每美味值 +2% 最大生命值）。
     * 在 onEquip 中调用。
     */
    public static void applyHealthBonus(Player player, ItemStack seal) {
        // Null when the player has no max-health attribute; nothing changes.
        var attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;

        // 移除旧加成后重新应用
        attr.removeModifier(HEALTH_MOD);

        int deliciousness = GourmetSeal.getDeliciousness(seal);
        if (deliciousness > 0) {
            // ADD_MULTIPLIED_BASE scales the base value: 3 points give 0.06, so a base of 20 gains
            // 1.2 health.
            double bonus = deliciousness * 0.02; // 每点 +2%
            // A permanent modifier is saved with the player; it is removed on unequip.
            attr.addPermanentModifier(new AttributeModifier(
                    HEALTH_MOD, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * 在 onUnequip 中移除生命值加成。
     */
    public static void removeHealthBonus(Player player) {
        var attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.removeModifier(HEALTH_MOD);
        }
    }

    // ================================================================
    //  力量效果 — 觉醒后每次使用完物品获得可叠加的力量（12 秒）
    // ================================================================

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Only a worn seal gives the Strength bonus.
        ItemStack seal = findGourmetSeal(player).orElse(null);
        if (seal == null) return;

        // 初始化数据（如果需要）
        GourmetSeal.initializeIfNeeded(seal);
        // An unawakened seal gives nothing here.
        if (!GourmetSeal.isAwakened(seal)) return;

        // 施加力量效果（240 刻），等级逐次叠加，最高 20 级
        MobEffectInstance existing = player.getEffect(MobEffects.DAMAGE_BOOST);
        int amplifier = 0;
        if (existing != null) {
            // Steps up one level per use while the effect is active, e.g. amplifier 2 (Strength
            // III) becomes 3. It caps at 19 (Strength XX), and starts again from 0 once the
            // 240-tick effect has run out.
            amplifier = Math.min(existing.getAmplifier() + 1, 19);
        }
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 240, amplifier, false, true, true));
    }

    // ================================================================
    //  食用大餐菜品 — 吃完全部菜品获得美味值
    // ================================================================

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // Feast state changes only on the server, so each click is counted once.
        if (player.level().isClientSide) return;

        ItemStack seal = findGourmetSeal(player).orElse(null);
        if (seal == null) return;

        GourmetSeal.initializeIfNeeded(seal);
        // For a finished feast, no feast, or an item that is not on the list, the handler returns
        // without cancelling, so normal item use goes ahead.
        if (GourmetSeal.isFeastComplete(seal)) return;
        List<String> feastDishIds = GourmetSeal.getFeastDishIds(seal);
        if (feastDishIds.isEmpty()) return;

        ItemStack held = event.getItemStack();
        // Gives a "namespace:path" string in the same form as the ids stored from
        // ResourceLocation.toString.
        String heldId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();

        if (!feastDishIds.contains(heldId)) return;

        // A repeat dish is rejected with an action-bar message; the item is not consumed and
        // normal use goes ahead.
        if (!GourmetSeal.addEatenDish(seal, heldId)) {
            player.displayClientMessage(
                    Component.literal("§e这道菜已经吃过了！"),
                    true
            );
            return;
        }

        // One item is taken without eating it in the usual way; cancelling with SUCCESS stops the
        // normal use from also running.
        held.shrink(1);
        player.setItemInHand(event.getHand(),
                held.isEmpty() ? ItemStack.EMPTY : held);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // A null player sends the sound to everyone nearby, the eater included.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0F, 1.0F);

        List<String> eaten = GourmetSeal.getEatenDishes(seal);
        // Only dishes on the list are recorded, and each once, so reaching 5 means every dish has
        // been eaten.
        if (eaten.size() >= GourmetSeal.FEAST_SIZE) {
            // 大餐完成
            GourmetSeal.setFeastCompleted(seal);
            GourmetSeal.addDeliciousness(seal);

            // 应用生命值加成
            applyHealthBonus(player, seal);

            // 设置真实时间戳冷却（20 分钟）
            long endTime = System.currentTimeMillis() + GourmetSeal.COOLDOWN_MILLIS;
            // The stack timestamp is what curioTick checks. The player cooldown below covers the
            // item type and gives the visible bar.
            GourmetSeal.setFeastCooldownEnd(seal, endTime);

            // 物品冷却条
            player.getCooldowns().addCooldown(seal.getItem(), GourmetSeal.COOLDOWN_TICKS);

            // 反馈
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(
                    Component.literal("§6大餐完成！获得1点美味值！（总美味值："
                            + GourmetSeal.getDeliciousness(seal) + "）"),
                    true
            );
        } else {
            player.displayClientMessage(
                    Component.literal("§a品尝了一道佳肴！（"
                            + eaten.size() + "/" + GourmetSeal.FEAST_SIZE + "）"),
                    true
            );
        }
    }

    // ================================================================
    //  大餐触发
    // ================================================================

    /**
     * 装备时调用 — 如果大餐已完成或尚未生成，且冷却已结束，则生成新大餐。
     */
    public static void triggerFeastOnEquip(ServerPlayer player, ItemStack seal) {
        // 只有在大餐已完成或尚未生成大餐时才触发
        if (!GourmetSeal.isFeastComplete(seal)
                && !GourmetSeal.getFeastDishes(seal).isEmpty()) {
            // An unfinished feast that already has dishes is left as it is.
            return;
        }

        // 检查真实时间冷却
        long cooldownEnd = GourmetSeal.getFeastCooldownEnd(seal);
        // An unset cooldown reads as 0, so a new seal gets its first feast at once.
        if (System.currentTimeMillis() < cooldownEnd) {
            return; // 冷却中 — 不生成大餐
        }

        generateFeast(player, seal);
    }

    /**
     * 冷却到期后自动刷新大餐，并提示玩家。
     */
    public static void autoRefreshFeast(ServerPlayer player, ItemStack seal) {
        // Only called from curioTick once a completed feast's cooldown has passed.
        generateFeast(player, seal);
        player.displayClientMessage(
                Component.literal("§e盛宴时刻已刷新！新的大餐已准备好！"),
                true
        );
    }

    /**
     * 核心大餐生成逻辑。
     */
    private static void generateFeast(ServerPlayer player, ItemStack seal) {
        // The reset runs before the pool check, so a too-small pool leaves an empty, unfinished
        // feast; triggerFeastOnEquip tries again on the next equip.
        GourmetSeal.resetFeast(seal);

        List<ResourceLocation> allDishes = GourmetFeastData.getDishIds();
        // At least FEAST_SIZE ids are needed to fill the feast.
        if (allDishes.size() < GourmetSeal.FEAST_SIZE) {
            lost_journey.LOGGER.warn("美食家封印物：料理池不足5道");
            player.displayClientMessage(
                    Component.literal("§c料理池不足，无法生成大餐！"),
                    true
            );
            return;
        }

        // The copy is needed because getDishIds is read-only and shuffle changes the list in
        // place.
        List<ResourceLocation> pool = new ArrayList<>(allDishes);
        Collections.shuffle(pool);
        // Takes the first five of the shuffled copy, e.g. 5 of 12 ids at random, storing each id
        // with its translation key.
        List<GourmetSeal.DishEntry> selected = pool.subList(0, GourmetSeal.FEAST_SIZE).stream()
                .map(id -> new GourmetSeal.DishEntry(
                        id.toString(),
                        GourmetFeastData.getDishName(id)
                ))
                .toList();

        GourmetSeal.setFeastDishes(seal, selected);

        player.displayClientMessage(
                Component.literal("§e盛宴时刻！大餐已就绪，快去享用吧！"),
                true
        );
    }

    // ================================================================
    //  游戏内指令
    // ================================================================

    public static void finishAllTasks(ServerPlayer player) {
        // Command helper for the worn seal; it forces awakening but leaves capacity unchanged.
        ItemStack seal = findGourmetSeal(player).orElse(null);
        if (seal == null) return;

        GourmetSeal.initializeIfNeeded(seal);
        // An already awakened seal gives no sound or message.
        if (!GourmetSeal.isAwakened(seal)) {
            GourmetSeal.forceAwaken(seal);
            SealCapacityUtil.playAchievementSound(player);
            player.displayClientMessage(
                    Component.literal("§6[指令] 美食家封印觉醒已完成。"),
                    true
            );
        }
    }

    // ================================================================
    //  数据加载器注册
    // ================================================================

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new loader is added each time the event fires; its apply rebuilds the shared static
        // dish list.
        event.addListener(new GourmetFeastData());
    }
}
