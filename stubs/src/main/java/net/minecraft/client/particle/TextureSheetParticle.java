// Stand-in for the host class net.minecraft.client.particle.TextureSheetParticle, not the real one.
package net.minecraft.client.particle;

import net.minecraft.world.level.Level;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(Level level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public Particle scale(float scale) {
        quadSize *= scale;
        return super.scale(scale);
    }

    public void pickSprite(SpriteSet sprites) {
        // No textures here: the sprite choice has no effect.
    }
}
