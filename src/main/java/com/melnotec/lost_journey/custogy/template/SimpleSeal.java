/*
 * A Curios accessory item that stacks to one, always agrees to be equipped, and does nothing on
 * each tick while worn.
 */
package com.melnotec.lost_journey.custogy.template;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SimpleSeal extends Item implements ICurioItem {

    public SimpleSeal(Properties properties) {
        // stacksTo(1) overrides whatever stack size the caller set in properties.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
    }

}
