/*
 * While the named mask is worn, pins the player's attack speed to 1.0. Every 0.05 of attack speed
 * beyond the base 4.0 plus equipment becomes 1 point of attack damage. A two-second tick records
 * wearers in HANNK_PLAYERS and refreshes them, or clears the modifiers of players who took the
 * mask off. Effect additions and expirations queue a refresh for recorded players. refreshHannk
 * removes the old lock before reading the total, so the lock never feeds into its own calculation.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class SoullessHannkHandler {

    private static final ResourceLocation MOD_SPEED_LOCK =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "hannk_speed_lock");
    private static final ResourceLocation MOD_ATTACK_BONUS =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "hannk_attack_bonus");

    private static final double SPEED_LOCK_TARGET = 1.0;
    private static final double SPEED_THRESHOLD = 0.05;
    private static final double ATTACK_PER_THRESHOLD = 1.0;

    /**
     * UUIDs of players seen wearing the mask at the last check; the effect events only react to
     * these.
     */
    private static final Set<UUID> HANNK_PLAYERS = ConcurrentHashMap.newKeySet();

    private static Optional<ItemStack> findHannkMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return SoullessMask.NAME_HANNK.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    // ========== 事件监听 ==========

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // 每 40 tick (2秒) 刷新一次状态
        if (player.tickCount % 40 != 0) return;

        boolean wearing = findHannkMask(player).isPresent();
        if (wearing) {
            HANNK_PLAYERS.add(player.getUUID());
            refreshHannk(player);
        } else {
            // remove returns true only for recorded players, so clearing runs once per unequip,
            // not on every check.
            if (HANNK_PLAYERS.remove(player.getUUID())) {
                clearModifiers(player);
            }
        }
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!HANNK_PLAYERS.contains(player.getUUID())) return;
        // The game stores (or drops) the effect only after this event, so the refresh runs as a task.
        player.getServer().tell(new TickTask(player.getServer().getTickCount(), () -> refreshHannk(player)));
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!HANNK_PLAYERS.contains(player.getUUID())) return;
        // The game stores (or drops) the effect only after this event, so the refresh runs as a task.
        player.getServer().tell(new TickTask(player.getServer().getTickCount(), () -> refreshHannk(player)));
    }

    // ========== 核心逻辑 ==========

    public static void refreshHannk(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.ATTACK_SPEED);
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (speedAttr == null || attackAttr == null) return;

        // The refresh checks the mask itself, so a refresh queued before the mask came off clears
        // the modifiers instead of applying them.
        if (findHannkMask(player).isEmpty()) {
            HANNK_PLAYERS.remove(player.getUUID());
            clearModifiers(player);
            return;
        }

        // 1. 先移除旧的锁速修饰符
        speedAttr.removeModifier(MOD_SPEED_LOCK);

        // 2. 读取总攻速
        double totalSpeed = speedAttr.getValue();

        // 3. 装备攻速
        double equipmentMod = getEquipmentAttackSpeed(player);

        // 4. base + 装备
        double speedWithoutCurios = 4.0 + equipmentMod;

        // 5. 饰品 + 药水效果
        double curioAndPotionBonus = totalSpeed - speedWithoutCurios;

        // 6. 每 0.05 加 1 攻击力
        double attackBonus = 0;
        // Anything equipment does not explain, such as curios and effects, counts as bonus.
        // Example: a sword's −2.4 gives a baseline of 4.0 − 2.4 = 1.6, and a total of 2.0 leaves
        // 0.4. A total at or under the baseline gives no bonus.
        if (curioAndPotionBonus > 0) {
            // The cast truncates, so a partial 0.05 step adds nothing; the 1e-9 keeps a whole step
            // that floating point leaves just short (0.8 / 0.05 is 15.999...).
            int thresholdCount = (int) (curioAndPotionBonus / SPEED_THRESHOLD + 1e-9);
            // Example: 0.4 of bonus is 8 steps, so +8 attack damage.
            attackBonus = thresholdCount * ATTACK_PER_THRESHOLD;
        }

        // 7. 锁速度
        double lockValue = SPEED_LOCK_TARGET / totalSpeed - 1;
        // Example: a total of 2.0 gives a lock of −0.5, which multiplies the total, the other
        // multipliers included, so the final value is 1.0. Permanent modifiers are saved with the
        // player, which is why they are cleared when the mask is removed.
        speedAttr.addPermanentModifier(new AttributeModifier(MOD_SPEED_LOCK, lockValue,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

        // 8. 攻击力加成
        attackAttr.removeModifier(MOD_ATTACK_BONUS);
        // The old bonus was just removed, and none is added when the bonus is 0.
        if (attackBonus > 0) {
            attackAttr.addPermanentModifier(new AttributeModifier(MOD_ATTACK_BONUS, attackBonus,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Sums the attack-speed amounts of items in armor and hand slots, counting a modifier only if
     * its slot group covers the slot it sits in; each amount is added raw, whatever its operation.
     */
    private static double getEquipmentAttackSpeed(Player player) {
        double total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Skips slots outside armor and hands, such as the body slot.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR
                    && slot != EquipmentSlot.MAINHAND
                    && slot != EquipmentSlot.OFFHAND) continue;
            ItemStack item = player.getItemBySlot(slot);
            if (item.isEmpty()) continue;
            ItemAttributeModifiers modifiers = item.getAttributeModifiers();
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                if (!entry.attribute().is(Attributes.ATTACK_SPEED) || !entry.slot().test(slot)) continue;
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    /**
     * Only removes modifiers; the set entry is left to callers.
     */
    private static void clearModifiers(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speedAttr != null) speedAttr.removeModifier(MOD_SPEED_LOCK);
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) attackAttr.removeModifier(MOD_ATTACK_BONUS);
    }
}
