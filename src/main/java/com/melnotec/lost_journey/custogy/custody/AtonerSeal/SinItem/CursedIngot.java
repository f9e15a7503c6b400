/*
 * Defines a single-stack curio item that, while a server-side player wears it, changes six
 * attributes under fixed modifier ids. Attack speed rises by 20% of the total, and flat amounts
 * are added to maximum health, attack damage, armour penetration and spirit power, while armour
 * loses 3 points. onEquip calls applyModifiers, which first clears all six ids. onUnequip removes
 * them only when no other ingot is still found in the Curios inventory. getAbsorbedCurses reads a
 * string list from the stack's custom data without changing the stack.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem;

import com.melnotec.lost_journey.custogy.descriptions.SinItemDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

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

public class CursedIngot extends Item implements ICurioItem {

    /**
     * Key inside the stack's custom data component; getAbsorbedCurses expects a list of strings
     * under it.
     */
    private static final String KEY_ABSORBED_CURSES = "absorbed_curses";

    // 攻击速度
    private static final ResourceLocation MOD_ATTACK_SPEED = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_attack_speed");
    // 最大生命值
    private static final ResourceLocation MOD_MAX_HEALTH = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_max_health");
    // 攻击力
    private static final ResourceLocation MOD_ATTACK = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_attack");
    // 贯穿
    private static final ResourceLocation MOD_ARMOR_PEN = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_armor_pen");
    // 灵力
    private static final ResourceLocation MOD_SPIRIT = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_spirit");
    // 护甲（负面）
    private static final ResourceLocation MOD_ARMOR = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "cursed_ingot_armor");

    /**
     * With a stack size of 1, each ingot is its own stack with its own custom data.
     */
    public CursedIngot() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    // ===== NBT 工具 =====

    private static CompoundTag getTag(ItemStack stack) {
        // copyTag returns a copy, so changes do not reach the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Builds a new list on each call, so callers can change it freely; a stack without custom data
     * gives an empty list.
     */
    public static List<String> getAbsorbedCurses(ItemStack stack) {
        List<String> list = new ArrayList<>();
        CompoundTag tag = getTag(stack);
        // Anything else under the key gives an empty list.
        if (tag.contains(KEY_ABSORBED_CURSES, Tag.TAG_LIST)) {
            // getList returns an empty list when the elements are not strings, so such data also
            // gives an empty result.
            ListTag listTag = tag.getList(KEY_ABSORBED_CURSES, Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); i++) list.add(listTag.getString(i));
        }
        return list;
    }

    // ===== 属性工具 =====

    private static void applyModifiers(ServerPlayer player) {
        // addPermanentModifier rejects an id that is already present, so all six ids are cleared
        // first; equipping a second ingot then replaces the bonuses instead of failing or doubling
        // them.
        removeModifiers(player);

        AttributeInstance speedAttr = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speedAttr != null) {
            // Multiplies the final value, so an attack speed of 4.0 becomes 4.0 × 1.2 = 4.8.
            speedAttr.addPermanentModifier(new AttributeModifier(MOD_ATTACK_SPEED, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // A flat addition, so a maximum health of 20 becomes 35.
            healthAttr.addPermanentModifier(new AttributeModifier(MOD_MAX_HEALTH, 15.0, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            // Flat values are summed before any multiplied modifiers apply, so a base attack
            // damage of 1.0 becomes 7.0 before percentage bonuses.
            attackAttr.addPermanentModifier(new AttributeModifier(MOD_ATTACK, 6.0, AttributeModifier.Operation.ADD_VALUE));
        }

        // These two attributes come from ModAttributes; if the player's attribute map lacks one,
        // getAttribute returns null and only that bonus is skipped.
        AttributeInstance penAttr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (penAttr != null) {
            penAttr.addPermanentModifier(new AttributeModifier(MOD_ARMOR_PEN, 5.0, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance spiritAttr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (spiritAttr != null) {
            spiritAttr.addPermanentModifier(new AttributeModifier(MOD_SPIRIT, 10.0, AttributeModifier.Operation.ADD_VALUE));
        }

        // 护甲负面效果
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            // A negative flat value lowers armour, so 10 points become 7.
            armorAttr.addPermanentModifier(new AttributeModifier(MOD_ARMOR, -3.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Mirrors applyModifiers id for id; an attribute added there must also be removed here, or its
     * permanent modifier stays on the player after unequip.
     */
    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speedAttr != null) speedAttr.removeModifier(MOD_ATTACK_SPEED);

        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) healthAttr.removeModifier(MOD_MAX_HEALTH);

        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) attackAttr.removeModifier(MOD_ATTACK);

        AttributeInstance penAttr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (penAttr != null) penAttr.removeModifier(MOD_ARMOR_PEN);

        AttributeInstance spiritAttr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (spiritAttr != null) spiritAttr.removeModifier(MOD_SPIRIT);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) armorAttr.removeModifier(MOD_ARMOR);
    }

    // ===== 饰品接口 =====

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Adds no restriction of its own; any slot that the Curios setup offers can take the item.
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Only server players receive the bonuses, so only they need to have them removed on
        // unequip.
        if (slotContext.entity() instanceof ServerPlayer player) {
            applyModifiers(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            // The bonuses are shared under fixed ids, so another ingot still worn keeps them.
            if (CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CursedIngot)).isPresent()) return;
            removeModifiers(player);
        }
    }

    /**
     * The bonuses are fixed while the item is worn, so there is no per-tick work.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {}

    // ===== 悬浮文本 =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // The item's description lines go before whatever the base Item appends.
        SinItemDescriptions.appendCursedIngot(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§5咒缚孽晶锭");
    }
}
