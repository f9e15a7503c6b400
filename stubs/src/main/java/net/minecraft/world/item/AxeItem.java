// Stand-in for the host class net.minecraft.world.item.AxeItem, not the real one.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
