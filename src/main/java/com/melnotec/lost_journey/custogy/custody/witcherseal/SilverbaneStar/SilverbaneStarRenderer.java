/*
 * Draws the item through GeckoLib with a SilverbaneStarModel; the texture override returns the
 * same path as the model's own texture getter.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SilverbaneStarRenderer extends GeoItemRenderer<SilverbaneStarItem> {
    public SilverbaneStarRenderer() {
        super(new SilverbaneStarModel());
    }

    @Override
    public ResourceLocation getTextureLocation(SilverbaneStarItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/item/silverbane_star.png");
    }
}
