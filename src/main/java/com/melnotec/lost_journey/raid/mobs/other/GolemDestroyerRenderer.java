/*
 * Draws the Golem Destroyer with GeckoLib: the renderer's constructor passes a nested GeoModel to
 * its superclass, and that model returns constant geometry, texture and animation locations under
 * the lost_journey namespace, so all instances render alike.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.GolemDestroyer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== Golem Destroyer =====
class GolemDestroyerRenderer extends GeoEntityRenderer<GolemDestroyer> {
    /**
     * Each renderer builds its own GolemDestroyerModel from the registration context.
     */
    public GolemDestroyerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GolemDestroyerModel());
    }

    /**
     * Paths use golem_destroyer, the registry name in ModEntities; the animatable argument is not
     * read.
     */
    static class GolemDestroyerModel extends GeoModel<GolemDestroyer> {
        @Override
        public ResourceLocation getModelResource(GolemDestroyer animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/golem_destroyer.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(GolemDestroyer animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/golem_destroyer.png");
        }

        @Override
        public ResourceLocation getAnimationResource(GolemDestroyer animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/golem_destroyer.animation.json");
        }
    }

    /**
     * Duplicates the model's texture path; a rename must change both strings.
     */
    @Override
    public ResourceLocation getTextureLocation(GolemDestroyer animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/golem_destroyer.png");
    }
}
