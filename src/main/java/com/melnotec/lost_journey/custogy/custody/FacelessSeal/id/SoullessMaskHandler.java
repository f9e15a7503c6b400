/*
 * Applies attribute changes for the SoullessMask named NAME_LIWEI. Max health drops by a
 * multiplier of REDUCTION_BASE, and armor and attack damage each gain a flat value from
 * calcConvertValue. Every trigger calls refreshSoullessMask, which strips all three modifiers by
 * id and adds them back only if the mask is found. Repeated calls therefore leave at most one copy
 * of each. Curios slot changes involving any SoullessMask trigger it, and so do login and respawn.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 无保护徽章效果处理器
 *
 * 核心原则：在佩戴/卸下/上线/重生时一次性重置所有状态。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessMaskHandler {

    /**
     * Matches the first SoullessMask named NAME_LIWEI, so a mask of another name in an earlier
     * slot does not hide it.
     */
    private static Optional<ItemStack> findSoullessMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SoullessMask
                                && SoullessMask.NAME_LIWEI.equals(s.getHoverName().getString().trim()))
                        .map(SlotResult::stack));
    }

    // ==================== 事件 ====================

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Reacts when a SoullessMask of any name enters or leaves a slot. The name is checked
        // later in findSoullessMask, so swapping in a mask of another name strips the modifiers.
        if (event.getFrom().getItem() instanceof SoullessMask ||
            event.getTo().getItem() instanceof SoullessMask) {
            refreshSoullessMask(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login and respawn both rebuild the modifiers from whatever is worn at that moment.
            refreshSoullessMask(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshSoullessMask(player);
        }
    }

    // ==================== 核心 ====================

    public static void refreshSoullessMask(ServerPlayer player) {
        // Clearing first keeps the same three ids from being added twice. With the mask worn, two
        // calls in a row still end with one modifier of each kind.
        removeModifiers(player);
        ItemStack mask = findSoullessMask(player).orElse(null);
        // Without a mask of that name, all three modifiers end removed and none added.
        if (mask == null || mask.isEmpty()) return;

        // The reduction is the fixed REDUCTION_BASE, not read from the stack, so every matching
        // mask gives the same values.
        double reduction = SoullessMask.REDUCTION_BASE;
        double convertValue = SoullessMask.calcConvertValue(reduction);

        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // Permanent modifiers are saved with the player, which is why the removal by the same
            // id at the start of each refresh matters. ADD_MULTIPLIED_BASE scales base max health:
            // with base 20 and a reduction of 0.5, it would subtract 10.
            healthAttr.addPermanentModifier(new AttributeModifier(
                    SoullessMask.MOD_HEALTH, -reduction,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            armorAttr.addPermanentModifier(new AttributeModifier(
                    SoullessMask.MOD_ARMOR, convertValue,
                    AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            attackAttr.addPermanentModifier(new AttributeModifier(
                    SoullessMask.MOD_ATTACK, convertValue,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removal is by id, so a modifier that is not present is simply skipped. A missing attribute
     * instance is skipped too.
     */
    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) healthAttr.removeModifier(SoullessMask.MOD_HEALTH);
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) armorAttr.removeModifier(SoullessMask.MOD_ARMOR);
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) attackAttr.removeModifier(SoullessMask.MOD_ATTACK);
    }
}
