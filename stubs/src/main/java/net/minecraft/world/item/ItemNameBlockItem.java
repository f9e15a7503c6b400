// Stand-in for the host class net.minecraft.world.item.ItemNameBlockItem, not the real one.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// A block item named after its own item id rather than the block's.
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
