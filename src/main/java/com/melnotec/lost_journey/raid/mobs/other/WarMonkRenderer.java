/*
 * Renders the War Monk entity with GeckoLib. The renderer hands a nested model to its superclass.
 * The model maps the entity to fixed geometry, texture and animation files in the "lost_journey"
 * assets.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.WarMonk;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

class WarMonkRenderer extends GeoEntityRenderer<WarMonk> {
    public WarMonkRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WarMonkModel());
    }

    @Override public ResourceLocation getTextureLocation(WarMonk animatable) {
        // Returns the same path as the model's getTextureResource below. The two must be kept in
        // step.
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/war_monk.png");
    }

    /**
     * Every method ignores the entity passed in, so all War Monks share one model, texture and
     * animation file.
     */
    static class WarMonkModel extends GeoModel<WarMonk> {
        @Override public ResourceLocation getModelResource(WarMonk animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/war_monk.geo.json");
        }
        @Override public ResourceLocation getTextureResource(WarMonk animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/war_monk.png");
        }
        @Override public ResourceLocation getAnimationResource(WarMonk animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/war_monk.animation.json");
        }
    }
}
