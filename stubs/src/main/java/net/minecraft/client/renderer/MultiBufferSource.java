// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource, not the real one.
package net.minecraft.client.renderer;

/** Nothing is drawn, so the buffer source only travels through the render calls. */
public interface MultiBufferSource {
}
