/*
 * GeckoLib item renderer for the staff. It draws through NecromancerStaffModel and returns the
 * same texture path that the model gives.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 亡灵术士法杖渲染器
 */
public class NecromancerStaffRenderer extends GeoItemRenderer<NecromancerStaffItem> {

    public NecromancerStaffRenderer() {
        // Each renderer builds its own model instance.
        super(new NecromancerStaffModel());
    }

    @Override
    public ResourceLocation getTextureLocation(NecromancerStaffItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/item/necromancer_staff.png");
    }
}
