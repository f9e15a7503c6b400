/*
 * Points GeckoLib at the item's geometry, texture and animation JSON files under the lost_journey
 * namespace. Each getter ignores the item instance it receives, so every stack shares the same
 * three resources.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SilverbaneStarModel extends GeoModel<SilverbaneStarItem> {
    @Override
    public ResourceLocation getModelResource(SilverbaneStarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/item/silverbane_star.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SilverbaneStarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/item/silverbane_star.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SilverbaneStarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/item/silverbane_star.animation.json");
    }
}
