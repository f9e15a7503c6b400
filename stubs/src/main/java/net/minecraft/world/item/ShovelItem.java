// Stand-in for the host class net.minecraft.world.item.ShovelItem, not the real one.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }
}
