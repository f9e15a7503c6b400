// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.IClientItemExtensions, not the real one.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    // No vanilla special-item renderer exists here.
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
