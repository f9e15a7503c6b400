/*
 * Builds charges on the SoullessMask named NAME_NANSHAN and spends them all on the wearer's next
 * damaging hit. A 20-tick server pulse adds one charge when the item is off cooldown, then starts
 * a 1200-tick cooldown, giving about one charge per minute worn. The count lives in the stack's
 * custom data under TAG_STACKS. The incoming-damage handler reads the count, resets it to zero and
 * deals that many stacks of pursuit damage through PursuitDamageHandler. It skips pursuit damage
 * itself, so the release cannot chain.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.library.attribute.PursuitDamageHandler;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * - 佩戴时每次冷却（1200 tick）结束后获取1层压制加成
 * - 攻击生物时按层数造成追猎伤害，然后层数重置为0
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessNanshanHandler {

    private static final int COOLDOWN_TICKS = 1200;
    private static final String TAG_STACKS = "nanshan_stacks";

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return SoullessMask.NAME_NANSHAN.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    /**
     * Reads from a copy of the custom data; missing data or a missing key reads as 0.
     */
    public static int getStacks(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_STACKS);
    }

    /**
     * The copied tag is detached from the stack, so a new CustomData is written back. A count of 0
     * or less removes the key instead of storing a zero.
     */
    private static void setStacks(ItemStack stack, int count) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (count > 0) {
            tag.putInt(TAG_STACKS, count);
        } else {
            tag.remove(TAG_STACKS);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ==================== 事件：累积压制 ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 每 20 tick 执行一次（1秒）
        if (player.tickCount % 20 != 0) return;

        Optional<ItemStack> maskOpt = findMask(player);
        if (maskOpt.isEmpty()) return;

        ItemStack mask = maskOpt.get();
        // The item cooldown doubles as the charge timer. It is kept per item on the player, not
        // per stack, and the client shows it as the cooldown overlay.
        if (!player.getCooldowns().isOnCooldown(mask.getItem())) {
            int current = getStacks(mask);
            // No upper limit: ten minutes worn without a hit gives about 10 charges.
            int newCount = current + 1;
            setStacks(mask, newCount);
            player.getCooldowns().addCooldown(mask.getItem(), COOLDOWN_TICKS);
        }
    }

    // ==================== 事件：压制伤害释放 ====================

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // 排除追猎伤害（避免追猎伤害触发此逻辑）
        if (PursuitDamageHandler.isPursuitDamage(event.getSource())) return;
        if (!(event.getEntity().level() instanceof ServerLevel serverLevel)) return;
        // The source's causing entity is used, so projectiles shot by the player also spend the
        // charges.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        // 检查攻击者是否佩戴该徽章
        if (!hasMask(player)) return;

        ItemStack mask = findMask(player).orElse(null);
        if (mask == null) return;

        int stacks = getStacks(mask);
        // Zero charges leave the hit untouched. Charges are zeroed before the pursuit damage is
        // applied, so any nested damage event sees zero.
        if (stacks <= 0) return;

        // 清零
        setStacks(mask, 0);

        // 按层数造成追猎伤害
        PursuitDamageHandler.applyPursuitDamage(target, serverLevel, player, player, stacks);
    }
}
