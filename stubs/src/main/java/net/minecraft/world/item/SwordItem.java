// Stand-in for the host class net.minecraft.world.item.SwordItem, not the real one.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
