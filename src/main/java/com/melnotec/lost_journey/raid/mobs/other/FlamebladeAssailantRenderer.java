/*
 * Renders the Flameblade Assailant through GeckoLib: the constructor gives the superclass a nested
 * GeoModel, and that model resolves the geometry, texture and animation JSON from fixed
 * lost_journey paths that ignore the entity passed in.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.FlamebladeAssailant;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== Flameblade Assailant =====
class FlamebladeAssailantRenderer extends GeoEntityRenderer<FlamebladeAssailant> {
    /**
     * A new FlamebladeAssailantModel is created per renderer, so each renderer owns its model
     * instance.
     */
    public FlamebladeAssailantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FlamebladeAssailantModel());
    }

    /**
     * The file names use flameblade_assailant, the same path as the entity's registry name in
     * ModEntities.
     */
    static class FlamebladeAssailantModel extends GeoModel<FlamebladeAssailant> {
        @Override
        public ResourceLocation getModelResource(FlamebladeAssailant animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/flameblade_assailant.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(FlamebladeAssailant animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/flameblade_assailant.png");
        }

        @Override
        public ResourceLocation getAnimationResource(FlamebladeAssailant animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/flameblade_assailant.animation.json");
        }
    }

    /**
     * Same texture string as the model's getTextureResource; keep the two identical.
     */
    @Override
    public ResourceLocation getTextureLocation(FlamebladeAssailant animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/flameblade_assailant.png");
    }
}
