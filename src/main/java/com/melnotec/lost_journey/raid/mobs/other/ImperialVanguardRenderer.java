/*
 * Renders the Imperial Vanguard with GeckoLib: a nested GeoModel gives the superclass fixed
 * geometry, texture and animation locations in the lost_journey namespace. No lookup reads the
 * entity, so every Imperial Vanguard shares one set of files.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.ImperialVanguard;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== Imperial Vanguard =====
class ImperialVanguardRenderer extends GeoEntityRenderer<ImperialVanguard> {
    public ImperialVanguardRenderer(EntityRendererProvider.Context renderManager) {
        // The renderer and its model are package-private, so this renderer can only be registered
        // from com.melnotec.lost_journey.raid.mobs.other.
        super(renderManager, new ImperialVanguardModel());
    }

    /**
     * Each path is relative to assets/lost_journey and uses imperial_vanguard, the registry name
     * given in ModEntities.
     */
    static class ImperialVanguardModel extends GeoModel<ImperialVanguard> {
        @Override
        public ResourceLocation getModelResource(ImperialVanguard animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/imperial_vanguard.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(ImperialVanguard animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/imperial_vanguard.png");
        }

        @Override
        public ResourceLocation getAnimationResource(ImperialVanguard animatable) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/imperial_vanguard.animation.json");
        }
    }

    /**
     * Returns the same string as ImperialVanguardModel.getTextureResource; keep both in step when
     * renaming the texture.
     */
    @Override
    public ResourceLocation getTextureLocation(ImperialVanguard animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/imperial_vanguard.png");
    }
}
