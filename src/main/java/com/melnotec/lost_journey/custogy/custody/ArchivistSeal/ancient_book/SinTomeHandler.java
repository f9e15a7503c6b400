/*
 * Server-side handlers tie a SinTome worn in the player's Curios slots to combat. When a player
 * damages an entity type the tome has not marked, the type is recorded in the tome. Later hits on
 * a marked type add pursuit damage equal to the player's experience level divided by three. When
 * the player kills an entity of a marked type, the mark is cleared. Marks are keyed by the entity
 * type's registry id, so each mark covers every entity of that type rather than one individual.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.library.attribute.PursuitDamageHandler;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * SinTome 事件处理器：
 * - LivingIncomingDamageEvent → 玩家攻击生物 → 未标记则标记，已标记则追加追击伤害
 * - LivingDeathEvent → 玩家击杀已标记生物 → 取消标记
 * 书需放在玩家的饰品栏中。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SinTomeHandler {

    /**
     * Returns the first Curios item that is a SinTome, or ItemStack.EMPTY when the player has no
     * Curios inventory or wears no tome, so callers test isEmpty rather than null.
     */
    private static ItemStack findTome(ServerPlayer player) {
        Optional<SlotResult> result = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SinTome));
        return result.map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    /**
     * 生物受到伤害时（追击伤害本身除外）：
     * 1. 伤害来源是玩家
     * 2. 被攻击方是活体
     * → 检查是否已标记此类型，未标记则标记
     */
    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent event) {
        // Ignoring pursuit damage means the bonus hit never marks a type or triggers another bonus
        // on top of itself.
        if (PursuitDamageHandler.isPursuitDamage(event.getSource())) return;
        if (event.getEntity().level().isClientSide()) return;

        // 检查攻击来源是否为玩家
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // 被攻击方必须是活体
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        // 仅在服务端世界中处理
        if (target.level() instanceof ServerLevel serverLevel) {
            ItemStack tome = findTome(player);
            if (tome.isEmpty()) return;

            SinTome.initializeIfNeeded(tome);

            // The registry key string, such as minecraft:zombie, so one mark covers every entity
            // of that type.
            String typeId = EntityType.getKey(target.getType()).toString();

            if (SinTome.isMarked(tome, typeId)) {
                // 已标记 → 追击伤害：等级/3
                int bonus = player.experienceLevel / 3;
                // Integer division gives level 8 → 2 and level 2 → 0, so players below level 3
                // deal no pursuit damage even on marked types.
                if (bonus > 0) {
                    // Both the direct entity (for example a projectile) and the player are passed,
                    // so ranged hits on marked types also get the bonus.
                    PursuitDamageHandler.applyPursuitDamage(
                            target, serverLevel,
                            event.getSource().getDirectEntity(),
                            player, bonus
                    );
                }
            } else {
                // 未标记 → 首次标记
                String name = target.getDisplayName().getString();
                // The hit that creates the mark gets no bonus; pursuit damage starts with the next
                // hit on this type.
                SinTome.addMarkedType(tome, typeId, name);
            }
        }
    }

    /**
     * 被标记生物被玩家击杀时 → 移除标记
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        ItemStack tome = findTome(player);
        if (tome.isEmpty()) return;

        String typeId = EntityType.getKey(target.getType()).toString();
        // Only kills credited to a ServerPlayer who wears the tome clear the mark; entities of a
        // marked type that die any other way leave it in place.
        if (SinTome.isMarked(tome, typeId)) {
            SinTome.removeMarkedType(tome, typeId);
        }
    }
}
