/*
 * Gives the bullet an entity renderer that draws nothing: render() does not call the base method,
 * so neither a model nor a name tag appears.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * 银弹星弹射物渲染器：不使用纹理/模型，不渲染任何内容。
 */
public class SilverbaneStarBulletRenderer extends EntityRenderer<SilverbaneStarBulletEntity> {
    public SilverbaneStarBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SilverbaneStarBulletEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 弹射物不渲染
    }

    @Override
    public ResourceLocation getTextureLocation(SilverbaneStarBulletEntity entity) {
        // Returns null instead of a texture; the empty render() never reads it.
        return null;
    }
}
