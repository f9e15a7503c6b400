// Stand-in for the host class net.minecraft.world.item.HoeItem, not the real one.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) {
        super(properties);
    }
}
