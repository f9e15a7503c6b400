// Stand-in for the host class net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer, not the real one.
package net.minecraft.client.renderer;

/** Item renderer for special items; draws nothing here. */
public class BlockEntityWithoutLevelRenderer {
}
