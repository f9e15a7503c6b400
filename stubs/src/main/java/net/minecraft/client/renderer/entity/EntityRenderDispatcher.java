// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher, not the real one.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** Stand-in: the renderers built by EntityRenderersEvent.RegisterRenderers, by entity type. */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    // Vanilla types have no registered renderer here; they get one that draws nothing.
    private final EntityRenderer<Entity> plain = new EntityRenderer<>(new EntityRendererProvider.Context()) {
        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            return null;
        }
    };

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        return renderer != null ? (EntityRenderer<? super T>) renderer : plain;
    }
}
