/*
 * Draws the Translocator entity with GeckoLib. The renderer passes a nested model class to its
 * superclass. The model supplies the geometry, texture and animation files, all under the
 * "lost_journey" namespace.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.Translocator;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

class TranslocatorRenderer extends GeoEntityRenderer<Translocator> {

    public TranslocatorRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TranslocatorModel());
    }

    @Override
    public ResourceLocation getTextureLocation(Translocator animatable) {
        // This path matches the one returned by the model's getTextureResource, so a change to the
        // texture file has to be made in both places.
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/translocator.png");
    }

    /**
     * GeckoLib queries these three methods for resource locations. Each returns the same fixed
     * path whatever entity is passed, so every Translocator shares one model, texture and
     * animation set.
     */
    static class TranslocatorModel extends GeoModel<Translocator> {

        @Override
        public ResourceLocation getModelResource(Translocator animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/translocator.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Translocator animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/translocator.png");
        }

        @Override
        public ResourceLocation getAnimationResource(Translocator animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/translocator.animation.json");
        }
    }
}
