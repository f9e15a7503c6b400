/*
 * A Curios accessory raises a server-side wearer's spirit power through two modifiers under fixed
 * ids: 25% of the total and a flat 10. Equipping clears both and adds them again. Unequipping
 * removes them unless an earring is still found in the Curios inventory. Nothing is updated per
 * tick. The stack's custom data is only read, for an absorbed-curse string returned by a public
 * getter.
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SinisterEarring extends Item implements ICurioItem {

    /**
     * Key read from custom data; nothing in this class writes it.
     */
    private static final String KEY_ABSORBED_CURSE = "absorbed_curse";
    private static final ResourceLocation MOD_SPIRIT_MULT =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "earring_spirit_mult");
    private static final ResourceLocation MOD_SPIRIT_FLAT =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "earring_spirit_flat");

    public SinisterEarring() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    private static CompoundTag getTag(ItemStack stack) {
        // copyTag returns a copy, so an edit to it does not reach the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static String getAbsorbedCurse(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // A missing key gives null, not an empty string.
        return tag.contains(KEY_ABSORBED_CURSE) ? tag.getString(KEY_ABSORBED_CURSE) : null;
    }

    // ── 属性修改 ──────────────────────────────────────────────────────────────

    private static void applyModifiers(ServerPlayer player) {
        // Clearing first makes a repeated equip replace both modifiers instead of adding the same
        // ids twice.
        removeModifiers(player);

        // 咒力+25%（乘法加成）
        AttributeInstance spiritAttr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (spiritAttr != null) {
            // ADD_MULTIPLIED_TOTAL applies after every flat addition. For example, base 40 becomes
            // (40 + 10) × 1.25 = 62.5.
            spiritAttr.addPermanentModifier(new AttributeModifier(
                    MOD_SPIRIT_MULT, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }


        // 额外平直加成（已有灵力基础上增加）10
        if (spiritAttr != null) {
            // This flat 10 is counted before the total multiplier, so it also gains the 25%.
            spiritAttr.addPermanentModifier(new AttributeModifier(
                    MOD_SPIRIT_FLAT,10.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance spiritAttr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (spiritAttr != null) {
            // Both ids are removed together, so the two bonuses always leave as a pair.
            spiritAttr.removeModifier(MOD_SPIRIT_MULT);
            spiritAttr.removeModifier(MOD_SPIRIT_FLAT);
        }
    }

    // ── ICurioItem ────────────────────────────────────────────────────────────

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Non-players and client-side wearers get no bonus, matching the check in onUnequip.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        applyModifiers(player);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // The bonuses are shared under fixed ids, so another earring still worn keeps them.
        if (CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SinisterEarring)).isPresent()) return;
        removeModifiers(player);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {}

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        // The item's own lines go before the base tooltip lines.
        SinItemDescriptions.appendSinisterEarring(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§5邪语耳环");
    }
}
