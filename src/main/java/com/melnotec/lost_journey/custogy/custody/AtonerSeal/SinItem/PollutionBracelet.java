/*
 * A Curios accessory gives a server-side player who wears it flat armor penetration, plus attack
 * damage that scales with how many harmful effects that player has. Equipping clears both
 * modifiers and adds them again under fixed ids. Every 40 ticks only the attack bonus is
 * recounted, so it follows effects the player gains or loses. Unequipping removes both modifiers
 * unless a bracelet is still found in the Curios inventory. The stack's custom data is only read,
 * and a public getter returns its absorbed-curse string.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem;

import com.melnotec.lost_journey.custogy.descriptions.SinItemDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class PollutionBracelet extends Item implements ICurioItem {

    /**
     * Key read from the stack's custom data; nothing in this class writes it.
     */
    private static final String KEY_ABSORBED_CURSE = "absorbed_curse";
    /**
     * The ids are fixed, and each add is preceded by a remove by id, so a player carries at most
     * one copy of each modifier however often these methods run.
     */
    private static final ResourceLocation MOD_ARMOR_PEN =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "bracelet_armor_pen");
    private static final ResourceLocation MOD_ATTACK =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "bracelet_attack_bonus");

    public PollutionBracelet() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    /**
     * copyTag returns a copy, so an edit to it does not reach the stack.
     */
    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static String getAbsorbedCurse(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // A missing key gives null, not an empty string.
        return tag.contains(KEY_ABSORBED_CURSE) ? tag.getString(KEY_ABSORBED_CURSE) : null;
    }

    private static void applyModifiers(ServerPlayer player, ItemStack bracelet) {
        // Clearing first means a repeated equip replaces the modifiers instead of adding the same
        // id twice.
        removeModifiers(player);

        // A player who lacks this attribute simply gets no penetration bonus.
        AttributeInstance armorPenAttr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (armorPenAttr != null) {
            armorPenAttr.addPermanentModifier(new AttributeModifier(
                    MOD_ARMOR_PEN, 16.0, AttributeModifier.Operation.ADD_VALUE));
        }

        applyAttackBonus(player);
    }

    private static void applyAttackBonus(ServerPlayer player) {
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr == null) return;

        // The old bonus is removed before counting, so a player with no harmful effects loses it
        // instead of keeping the last value.
        attackAttr.removeModifier(MOD_ATTACK);

        // Each active effect in the HARMFUL category counts once, whatever its amplifier. For
        // example, poison plus weakness gives 2, which is +12 attack damage.
        int debuffCount = (int) player.getActiveEffects().stream()
                .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .count();

        // With zero debuffs no modifier is added at all.
        if (debuffCount > 0) {
            attackAttr.addPermanentModifier(new AttributeModifier(
                    MOD_ATTACK, debuffCount * 6.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance armorPenAttr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (armorPenAttr != null) armorPenAttr.removeModifier(MOD_ARMOR_PEN);

        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) attackAttr.removeModifier(MOD_ATTACK);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Entities that are not server players get nothing, and onUnequip uses the same check, so
        // it never strips what was never added.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        applyModifiers(player, stack);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // The bonuses are shared under fixed ids, so another bracelet still worn keeps them.
        if (CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof PollutionBracelet)).isPresent()) return;
        removeModifiers(player);
    }


    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // The recount runs every 40 ticks, so the bonus can trail a change in effects by up to
        // that many ticks. Armor penetration is not touched here.
        if (player.tickCount % 40 == 0) {
            applyAttackBonus(player);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        // The item's own lines go before the base tooltip lines.
        SinItemDescriptions.appendPollutionBracelet(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§a污染手环");
    }
}
