/*
 * Draws the Crusher entity with GeckoLib: the renderer passes a nested GeoModel to its superclass,
 * and the model supplies fixed geometry, texture and animation locations in the lost_journey
 * namespace. None of them reads the animatable argument, so every Crusher looks the same.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.Crusher;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== Crusher =====
class CrusherRenderer extends GeoEntityRenderer<Crusher> {
    public CrusherRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CrusherModel());
    }

    /**
     * Each path is relative to assets/lost_journey, so renaming a resource file means changing the
     * matching string here.
     */
    static class CrusherModel extends GeoModel<Crusher> {
        @Override
        public ResourceLocation getModelResource(Crusher animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/crusher.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Crusher animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/crusher.png");
        }

        @Override
        public ResourceLocation getAnimationResource(Crusher animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/crusher.animation.json");
        }
    }

    /**
     * Repeats the path from CrusherModel.getTextureResource; a rename must update both strings.
     */
    @Override
    public ResourceLocation getTextureLocation(Crusher animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/crusher.png");
    }
}
