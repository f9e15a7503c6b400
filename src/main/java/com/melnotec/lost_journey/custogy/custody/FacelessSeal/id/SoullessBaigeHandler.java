/*
 * Once per second on the server, checks whether the player wears a SoullessMask named NAME_BAIGE
 * and then either applies or removes its bonuses. Applying adds two transient attribute modifiers
 * under this file's ids and tops up regeneration. Removing strips the modifiers and clears
 * regeneration only if one of them was present. Both paths check state before acting, so running
 * them every second changes nothing when the state is already correct.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 装备面具时获得 +80 护甲，攻击力 -50，持续获得再生一效果。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessBaigeHandler {

    /**
     * The mask's name, SoullessMask.NAME_BAIGE. It is compared with the trimmed hover name, so
     * stacks with another display name are ignored.
     */
    private static final String NAME = SoullessMask.NAME_BAIGE;

    /**
     * These ids differ from SoullessMask.MOD_ARMOR and MOD_ATTACK, so these modifiers sit
     * alongside any registered under those ids.
     */
    private static final ResourceLocation MOD_ARMOR  = ResourceLocation.fromNamespaceAndPath("lost_journey", "baige_armor");
    private static final ResourceLocation MOD_ATTACK = ResourceLocation.fromNamespaceAndPath("lost_journey", "baige_attack");

    private static final double ARMOR_BONUS  = 80.0;
    /**
     * Added flat to attack damage; the attribute's range clamps the total at 0, so any base below
     * 50 ends at 0.
     */
    private static final double ATTACK_PENALTY = -50.0;

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player).flatMap(inv ->
                inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }).map(slotResult -> slotResult.stack()));
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check runs only at multiples of 20 ticks, so removal can lag up to 19 ticks after
        // the mask comes off.
        if (player.tickCount % 20 != 0) return;

        if (hasMask(player)) {
            applyEffects(player);
        } else {
            removeEffects(player);
        }
    }

    /**
     * Regeneration lasts 120 ticks and is renewed once 20 or fewer are left, so it never runs out
     * while the mask is worn and counts down through 100 and 50, where level I heals. Amplifier 0
     * is level I; it has no particles but shows an icon.
     */
    private static void applyEffects(ServerPlayer player) {
        // 护甲加成
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        // Skips the add when a modifier with this id is already present, so repeated calls keep a
        // single +80.
        if (armorAttr != null && armorAttr.getModifier(MOD_ARMOR) == null) {
            armorAttr.addTransientModifier(new AttributeModifier(MOD_ARMOR, ARMOR_BONUS,
                    AttributeModifier.Operation.ADD_VALUE));
        }

        // 攻击力减益
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null && attackAttr.getModifier(MOD_ATTACK) == null) {
            attackAttr.addTransientModifier(new AttributeModifier(MOD_ATTACK, ATTACK_PENALTY,
                    AttributeModifier.Operation.ADD_VALUE));
        }

        // 再生一
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        if (regen == null || regen.getDuration() <= 20) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, false, true));
        }
    }

    private static void removeEffects(ServerPlayer player) {
        boolean wasActive = false;

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            // Records whether either modifier existed before removal, which separates a mask just
            // taken off from a player who never wore one.
            wasActive |= armorAttr.getModifier(MOD_ARMOR) != null;
            armorAttr.removeModifier(MOD_ARMOR);
        }

        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            wasActive |= attackAttr.getModifier(MOD_ATTACK) != null;
            attackAttr.removeModifier(MOD_ATTACK);
        }

        // 只在面具效果生效过时移除再生，避免清掉其他来源的再生
        if (wasActive) player.removeEffect(MobEffects.REGENERATION);
    }
}
