/*
 * Registers four simple particle types under the mod namespace and, on the client, binds each one
 * to a sprite-set provider that builds a translucent TextureSheetParticle with its own motion.
 * register must be given the mod event bus so the deferred holders resolve, and registerClient's
 * listener calls get() on those holders only once the provider event fires, after registration.
 * The calamity and trick particles keep the base tick with tuned gravity and friction, while the
 * totem and ghost particles replace tick with their own jitter and orbit movement.
 */
package com.melnotec.lost_journey.library;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ParticleRegistry {

    private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "lost_journey");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CALAMITY_PARTICLE =
            PARTICLE_TYPES.register("calamity_particle", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRICK_PARTICLE =
            PARTICLE_TYPES.register("trick_particle", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TOTEM_PARTICLE =
            PARTICLE_TYPES.register("totem_particle", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GHOST_PARTICLE =
            PARTICLE_TYPES.register("ghost_particle", () -> new SimpleParticleType(false));

    /**
     * Must be called with the mod bus during setup; until the registry event runs,
     * CALAMITY_PARTICLE and the other holders have no value.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }

    /**
     * Each provider receives the sprite set and is then called once per spawned particle with the
     * spawn position and initial velocity dx, dy, dz.
     */
    public static void registerClient(IEventBus modEventBus) {
        modEventBus.addListener(RegisterParticleProvidersEvent.class, event -> {

            // 灾厄粒子注册
            event.registerSpriteSet(CALAMITY_PARTICLE.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) -> {
                        TextureSheetParticle particle = new TextureSheetParticle(level, x, y, z, dx, dy, dz) {
                            {
                                // With no gravity the particle drifts only by its initial
                                // velocity, slowed each tick by the base class friction.
                                this.gravity = 0.0F;
                            }
                            @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }
                        };
                        particle.pickSprite(sprites);
                        // Purple tint over the sprite; scale 0.8 shrinks the quad and the particle
                        // lasts 20 ticks.
                        particle.setColor(0.6F, 0.0F, 0.6F);
                        particle.scale(0.8F);
                        particle.setLifetime(20);
                        return particle;
                    });

            // 戏法粒子注册
            event.registerSpriteSet(TRICK_PARTICLE.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) -> {
                        TextureSheetParticle particle = new TextureSheetParticle(level, x, y, z, dx, dy, dz) {
                            {
                                // 轻微上升漂浮
                                this.gravity = -0.05F;
                                // Friction 0.9 removes 10% of velocity each tick, so the initial
                                // push fades quickly while the negative gravity keeps a slow
                                // climb.
                                this.friction = 0.9F;
                            }
                            @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }
                        };
                        particle.pickSprite(sprites);
                        particle.setColor(0.9F, 0.8F, 0.2F); // 金黄色
                        particle.scale(0.6F);
                        particle.setLifetime(30);
                        return particle;
                    });

            // 图腾粒子注册
            event.registerSpriteSet(TOTEM_PARTICLE.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) -> {
                        TextureSheetParticle particle = new TextureSheetParticle(level, x, y, z, dx, dy, dz) {
                            {
                                this.gravity = 0.0F;
                                this.friction = 1.0F;
                                // Spawn velocity is discarded; the overriding tick never reads xd,
                                // yd or zd anyway, so the particle stays where spawned apart from
                                // jitter.
                                this.xd = 0;
                                this.yd = 0;
                                this.zd = 0;
                            }
                            @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

                            @Override
                            public void tick() {
                                this.xo = this.x;
                                this.yo = this.y;
                                this.zo = this.z;
                                // 随机抖动
                                this.x += (this.random.nextFloat() - 0.5D) * 0.02D;
                                this.y += (this.random.nextFloat() - 0.5D) * 0.02D;
                                this.z += (this.random.nextFloat() - 0.5D) * 0.02D;

                                // age is compared before it is incremented, so with lifetime 5 the
                                // particle is removed on its sixth tick.
                                if (this.age++ >= this.lifetime) {
                                    this.remove();
                                }
                            }
                        };
                        particle.pickSprite(sprites);
                        particle.scale(0.5F);
                        particle.setLifetime(5); // 短时粒子
                        return particle;
                    });

            // 幽灵环绕浮空粒子注册
            event.registerSpriteSet(GHOST_PARTICLE.get(),
                    sprites -> (type, level, x, y, z, dx, dy, dz) -> {
                        TextureSheetParticle particle = new TextureSheetParticle(level, x, y, z, dx, dy, dz) {
                            // These fields are initialised after the base constructor has set x, y
                            // and z, so the orbit centre is the spawn point; spawn velocity is
                            // never used.
                            private final double centerX = this.x;
                            private final double centerY = this.y;
                            private final double centerZ = this.z;
                            // 每个粒子独立的随机运动参数
                            private final double radius = 0.3 + this.level.random.nextDouble() * 0.15; // 半径 0.3-0.45格
                            private final double angle = this.level.random.nextDouble() * Math.PI * 2;
                            // Magnitude 0.5 to 0.8 with a random sign; scaled by 0.15 in tick this
                            // gives 0.075 to 0.12 radians per tick, one orbit about every 52 to 84
                            // ticks.
                            private final double angularSpeed = (0.5 + this.level.random.nextDouble() * 0.3)
                                    * (this.level.random.nextBoolean() ? 1 : -1); // 角速度，随机方向
                            private final double yOffset = this.level.random.nextDouble() * 0.2;
                            // Size factor 0.5 to 0.7, applied through scale(), which multiplies
                            // the quad size the base constructor chose.
                            private final double particleScale = 0.5f + (float)(this.level.random.nextDouble() * 0.2); // 随机大小
                            private double currentAngle;

                            {
                                // Field initialisers run in declaration order before this block,
                                // so angle is already set; the lifetime of 25 to 39 ticks replaces
                                // the base constructor's value.
                                this.currentAngle = angle;
                                this.gravity = 0.0F;
                                this.friction = 1.0F;
                                this.lifetime = 25 + this.level.random.nextInt(15); // 随机生命周期
                                this.alpha = 0.8f; // 初始透明度
                                this.scale((float)particleScale);
                            }

                            @Override
                            public ParticleRenderType getRenderType() {
                                return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
                            }

                            @Override
                            public void tick() {
                                this.xo = this.x;
                                this.yo = this.y;
                                this.zo = this.z;

                                // The removal check comes first and returns, so a particle is not
                                // moved again on its final tick.
                                if (this.age++ >= this.lifetime) {
                                    this.remove();
                                    return;
                                }

                                // 环绕运动：每tick增加角度
                                this.currentAngle += angularSpeed * 0.15F; // 控制环绕速度

                                // 计算新位置
                                this.x = centerX + Math.cos(currentAngle) * radius;
                                this.z = centerZ + Math.sin(currentAngle) * radius;
                                // Height is the spawn height plus a fixed 0 to 0.2 offset, bobbing
                                // by 0.05 at twice the orbit frequency.
                                this.y = centerY + yOffset + Math.sin(currentAngle * 2) * 0.05; // 轻微起伏

                                // 渐隐效果
                                if (this.age > this.lifetime - 10) {
                                    // With lifetime 30, age 21 gives alpha 0.9 and age 25 gives
                                    // 0.5, reaching 0 at age 30.
                                    this.alpha = Math.max(0, (this.lifetime - this.age) / 10.0f);
                                }
                            }
                        };
                        particle.pickSprite(sprites);
                        // No setLifetime call here, so the random lifetime from the initialiser
                        // stands.
                        particle.setColor(0.9f, 0.9f, 1.0f); // 淡蓝白色
                        return particle;
                    });
        });
    }
}
