package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.NecromancerIllager;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// ===== NECROMANCER (model + texture) =====
class NecromancerRenderer extends GeoEntityRenderer<NecromancerIllager> {
    /**
     * The asset stem is 'necromancer', matching the registry id in ModEntities, not the class name
     * NecromancerIllager.
     */
    public NecromancerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NecromancerModel());
    }

    /**
     * Returns fixed paths; the entity argument is never read.
     */
    static class NecromancerModel extends GeoModel<NecromancerIllager> {
        @Override
        public ResourceLocation getModelResource(NecromancerIllager entity) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/entity/necromancer.geo.json");
        }

        // >>> ÚNICA textura del entity necromancer
        @Override
        public ResourceLocation getTextureResource(NecromancerIllager entity) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/necromancer.png");
        }

        @Override
        public ResourceLocation getAnimationResource(NecromancerIllager entity) {
            return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/entity/necromancer.animation.json");
        }
    }

    @Override
    public ResourceLocation getTextureLocation(NecromancerIllager entity) {
        // This is the same file as NecromancerModel.getTextureResource. Changing one without the
        // other makes the two texture lookups disagree.
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/entity/necromancer.png");
    }
}
