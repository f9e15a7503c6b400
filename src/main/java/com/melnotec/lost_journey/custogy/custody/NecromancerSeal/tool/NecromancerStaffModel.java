/*
 * GeckoLib model that points the staff at its geometry, texture and animation files under the
 * lost_journey namespace. The same three paths are returned for every staff instance, and each
 * file must exist at that path in the mod's assets.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NecromancerStaffModel extends GeoModel<NecromancerStaffItem> {

    @Override
    public ResourceLocation getModelResource(NecromancerStaffItem animatable) {
        // GeckoLib geo.json 文件的路径
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "geo/item/necromancer_staff.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NecromancerStaffItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "textures/item/necromancer_staff.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NecromancerStaffItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "animations/item/necromancer_staff.animation.json");
    }
}
