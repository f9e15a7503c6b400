/*
 * A single-stack curio book with no equip, unequip or tick behaviour of its own; it adds tooltip
 * lines from AncientBookDescriptions.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.custogy.descriptions.AncientBookDescriptions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 黑暗典籍物品类
 */
public class DarkTome extends Item implements ICurioItem {

    public DarkTome(Properties properties) {
        // Forces a stack size of one whatever the passed properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Equipping has no conditions.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        // Book lines come first, then any lines added by the superclass.
        AncientBookDescriptions.appendDarkTome(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
