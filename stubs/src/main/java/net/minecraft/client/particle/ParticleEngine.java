// Stand-in for the host class net.minecraft.client.particle.ParticleEngine, not the real one.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** Stand-in: the live particles, ticked by Minecraft.tick(). */
    public final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The sprite sets stay empty here, unlike the real engine, which loads textures into them.
        providers.put(type, registration.create(new SpriteSet() {
        }));
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        // The live particles have no cap here; the real engine drops the oldest past its limit.
        particles.removeIf(p -> !p.isAlive());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
