// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRendererProvider, not the real one.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer gets at construction; the stand-in has no models or textures to hand over. */
    class Context {
    }
}
