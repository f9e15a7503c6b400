// Stand-in for the host class net.minecraft.client.particle.SpriteSet, not the real one.
package net.minecraft.client.particle;

/** The sprites of a particle type; there are no textures here, so it carries nothing. */
public interface SpriteSet {
}
