// Stand-in for the host class net.minecraft.client.particle.Particle, not the real one.
package net.minecraft.client.particle;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** A client particle: position, motion and life are kept and ticked; nothing is drawn. */
public abstract class Particle {
    protected final Level level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F, alpha = 1.0F;
    private boolean removed;

    protected Particle(Level level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        // The speeds are kept as given, while the real particle adds a random spread to them.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04D * gravity;
        // The particle moves with no block collision and no slowing on the ground, unlike the real
        // particle.
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public abstract ParticleRenderType getRenderType();

    /**
     * The colour is ignored here; the real particle stores it.
     */
    public void setColor(float r, float g, float b) {
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public Particle scale(float scale) {
        return this;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
