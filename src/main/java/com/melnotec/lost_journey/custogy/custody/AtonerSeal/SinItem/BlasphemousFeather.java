/*
 * Defines a single-stack curio item that, while a server-side player wears it, raises movement
 * speed by 8% of the total value under one fixed modifier id. onEquip calls applyModifiers, which
 * clears that id before adding it again. onUnequip removes the modifier only when no other feather
 * is still found in the Curios inventory. getAbsorbedCurses reads a string list from the stack's
 * custom data without changing the stack, and SinItemDescriptions supplies the tooltip lines.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem;

import com.melnotec.lost_journey.custogy.descriptions.SinItemDescriptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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

public class BlasphemousFeather extends Item implements ICurioItem {

    /**
     * Key inside the stack's custom data component; getAbsorbedCurses expects a list of strings
     * under it.
     */
    private static final String KEY_ABSORBED_CURSES = "absorbed_curses";

    // 移速提升
    private static final ResourceLocation MOD_SPEED = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "feather_speed");

    /**
     * With a stack size of 1, each feather is its own stack and carries its own custom data.
     */
    public BlasphemousFeather() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    // ===== NBT 工具 =====

    private static CompoundTag getTag(ItemStack stack) {
        // copyTag returns a copy, so edits to the result do not reach the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Builds a new list on each call, so callers can edit it without touching the stack; a stack
     * with no custom data gives an empty list.
     */
    public static List<String> getAbsorbedCurses(ItemStack stack) {
        List<String> list = new ArrayList<>();
        CompoundTag tag = getTag(stack);
        // A missing key, or one holding another type, yields an empty list.
        if (tag.contains(KEY_ABSORBED_CURSES, Tag.TAG_LIST)) {
            // getList returns an empty list when the stored elements are not strings, so such data
            // also gives an empty result.
            ListTag listTag = tag.getList(KEY_ABSORBED_CURSES, Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); i++) list.add(listTag.getString(i));
        }
        return list;
    }

    // ===== 属性工具 =====

    private static void applyModifiers(ServerPlayer player) {
        // addPermanentModifier rejects an id that is already present, so clearing it first lets a
        // repeated equip, such as a second feather, re-apply without error and keeps the bonus
        // from stacking.
        removeModifiers(player);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            // ADD_MULTIPLIED_TOTAL scales the final value, so a speed of 0.1 becomes 0.1 × 1.08 =
            // 0.108.
            speedAttr.addPermanentModifier(new AttributeModifier(MOD_SPEED, 0.08, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Removing by id does nothing when the modifier is absent.
        if (speedAttr != null) speedAttr.removeModifier(MOD_SPEED);
    }

    // ===== 饰品接口 =====

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Entities that are not server players, client-side ones included, get no bonus.
        if (slotContext.entity() instanceof ServerPlayer player) {
            applyModifiers(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            // The bonuses are shared under fixed ids, so another feather still worn keeps them.
            if (CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof BlasphemousFeather)).isPresent()) return;
            removeModifiers(player);
        }
    }

    /**
     * The bonus stays the same while the item is worn, so there is no per-tick work.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {}

    // ===== 悬浮文本 =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // The item's own description lines go before whatever the base Item appends.
        SinItemDescriptions.appendBlasphemousFeather(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§b亵渎之羽");
    }
}
