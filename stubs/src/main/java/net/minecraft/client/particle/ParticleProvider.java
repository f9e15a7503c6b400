// Stand-in for the host class net.minecraft.client.particle.ParticleProvider, not the real one.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    // The real level type is the client level; the integrated stand-in shares the server's level.
    Particle createParticle(T type, Level level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
}
