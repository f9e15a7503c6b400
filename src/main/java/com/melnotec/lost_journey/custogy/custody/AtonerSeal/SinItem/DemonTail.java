/*
 * Defines a single-stack curio item that grants a lifesteal bonus whose size depends on the
 * wearer's current health. applyLifesteal picks 0.30 when health is below half of maximum and 0.10
 * otherwise, and it replaces the previous modifier under one fixed id. That happens on equip and
 * again every 20 ticks from curioTick, so the value can trail a health change by up to 20 ticks.
 * onUnequip removes the modifier. getAbsorbedCurse reads one string from the stack's custom data.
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

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class DemonTail extends Item implements ICurioItem {

    /**
     * Key for a single string in the stack's custom data, unlike the list key that the feather and
     * the ingot use.
     */
    private static final String KEY_ABSORBED_CURSE = "absorbed_curse";

    // 生命偷取
    private static final ResourceLocation MOD_LIFESTEAL = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "demon_tail_lifesteal");

    private static final double LIFESTEAL_NORMAL = 0.10;  // 正常状态10%
    private static final double LIFESTEAL_LOW_HP = 0.30;  // 低血量状态（<50%）30%
    /**
     * Compared with a strict less-than, so exactly half health still counts as normal.
     */
    private static final float LOW_HP_THRESHOLD = 0.5f;    // 50%血量阈值

    public DemonTail() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    // ===== NBT 工具 =====

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Returns null when the key is absent; getString gives an empty string when the key holds a
     * tag that is not a string.
     */
    public static String getAbsorbedCurse(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag.contains(KEY_ABSORBED_CURSE) ? tag.getString(KEY_ABSORBED_CURSE) : null;
    }

    // ===== 属性工具 =====

    private static void applyLifesteal(ServerPlayer player) {
        // With 8 of 20 health the ratio is 0.4, below 0.5, so 0.30 is used; at 10 of 20 the ratio
        // is exactly 0.5, so 0.10 is used.
        float healthRatio = player.getHealth() / player.getMaxHealth();
        double lifestealValue = healthRatio < LOW_HP_THRESHOLD ? LIFESTEAL_LOW_HP : LIFESTEAL_NORMAL;

        AttributeInstance attr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (attr != null) {
            // 先移除旧的修改器（避免叠加）
            attr.removeModifier(MOD_LIFESTEAL);
            // addPermanentModifier rejects an id that is already present, so the removal above has
            // to come before this call on every refresh.
            attr.addPermanentModifier(new AttributeModifier(MOD_LIFESTEAL, lifestealValue, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeLifesteal(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (attr != null) {
            attr.removeModifier(MOD_LIFESTEAL);
        }
    }

    // ===== 饰品接口 =====

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Adds no restriction of its own; any slot offered by the Curios setup accepts it.
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            applyLifesteal(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Only server players had the modifier added on equip, so only they have it removed.
        if (slotContext.entity() instanceof ServerPlayer player) {
            removeLifesteal(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;

            // 每秒检查一次血量状态并更新生命偷取
            if (player.tickCount % 20 == 0) {
                // At tickCount 40, 40 % 20 = 0 and the value is refreshed; at 41 nothing happens.
                applyLifesteal(player);
            }
        }
    }

    // ===== 悬浮文本 =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // The item's description lines go before whatever the base Item appends.
        SinItemDescriptions.appendDemonTail(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§c恶魔之尾");
    }
}
