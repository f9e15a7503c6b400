// Stand-in for the host class net.minecraft.world.item.PickaxeItem, not the real one.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }
}
