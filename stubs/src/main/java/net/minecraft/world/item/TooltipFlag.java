// Stand-in for the host class net.minecraft.world.item.TooltipFlag, not the real one.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
