/*
 * Draws the Brute entity on the client with GeckoLib: the renderer hands a nested GeoModel to its
 * superclass, and that model names the geometry, texture and animation files in the lost_journey
 * namespace, which resolve under assets/lost_journey in the resources.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.Brute;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== Brute =====
class BruteRenderer extends GeoEntityRenderer<Brute> {
    /**
     * Builds one BruteModel per renderer instance from the context given at renderer registration.
     */
    public BruteRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BruteModel());
    }

    /**
     * All three lookups ignore the animatable argument, so every Brute uses the same files.
     */
    static class BruteModel extends GeoModel<Brute> {
        @Override
        public ResourceLocation getModelResource(Brute animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/brute.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Brute animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/brute.png");
        }

        @Override
        public ResourceLocation getAnimationResource(Brute animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/brute.animation.json");
        }
    }

    /**
     * Returns the same path as BruteModel.getTextureResource; change both together or the two
     * lookups disagree on the texture.
     */
    @Override
    public ResourceLocation getTextureLocation(Brute animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/brute.png");
    }
}
