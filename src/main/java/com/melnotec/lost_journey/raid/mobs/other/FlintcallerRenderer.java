/*
 * Renders the Flintcaller with GeckoLib: a nested GeoModel supplies fixed geometry, texture and
 * animation locations in the lost_journey namespace, and the renderer hands that model to its
 * superclass at construction.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.Flintcaller;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== FLINTCALLER (model + texture estáticos) =====
class FlintcallerRenderer extends GeoEntityRenderer<Flintcaller> {
    /**
     * ctx is passed straight through; the model has no fields, so one instance per renderer is
     * enough.
     */
    public FlintcallerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FlintcallerModel());
    }

    static class FlintcallerModel extends GeoModel<Flintcaller> {
        @Override
        public ResourceLocation getModelResource(Flintcaller entity) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/flintcaller.geo.json");
        }

        // >>> ÚNICA textura del entity
        @Override
        public ResourceLocation getTextureResource(Flintcaller entity) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/flintcaller.png");
        }

        @Override
        public ResourceLocation getAnimationResource(Flintcaller entity) {
            // None of the three lookups reads the entity, so nothing about a Flintcaller's state
            // can switch its geometry, texture or animation file.
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/flintcaller.animation.json");
        }
    }

    // Fuerza la misma textura para todas las instancias
    @Override
    public ResourceLocation getTextureLocation(Flintcaller entity) {
        // Keep this string identical to the one returned by FlintcallerModel.getTextureResource.
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/flintcaller.png");
    }
}
