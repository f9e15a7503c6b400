/*
 * When death breath runs out on a server-side entity, spawns mobs around it, picked at random from
 * the data-driven list in BreathSummonData. Each level gives two mobs. Each mob is placed at a
 * random spot in a 6 × 6 square centred on the entity, at its feet height, and added only if that
 * spot is free of collisions.
 */
package com.melnotec.lost_journey.library.effect.handler;

import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "lost_journey")
public class DeathBreathHandler {

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance effectInstance = event.getEffectInstance();
        // Expired can carry no instance, so null is skipped before the effect is compared.
        if (effectInstance == null) return;
        if (effectInstance.getEffect().value() != ModEffects.DEATH_BREATH.get()) return;

        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;

        if (!(entity.level() instanceof ServerLevel level)) return;

        int amplifier = effectInstance.getAmplifier();
        // Amplifier 0 gives 2 mobs; amplifier 2 gives 6.
        int spawnCount = (amplifier + 1) * 2;

        for (int i = 0; i < spawnCount; i++) {
            ResourceLocation entityId = BreathSummonData.getRandomEntity();
            // An ID that names no registered entity type makes that round spawn nothing; it is not
            // retried.
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null);
            
            if (entityType == null) continue;

            // (nextDouble − 0.5) × 6 spans −3 to 3 blocks on each horizontal axis.
            double x = entity.getX() + (level.random.nextDouble() - 0.5) * 6.0;
            double z = entity.getZ() + (level.random.nextDouble() - 0.5) * 6.0;
            double y = entity.getY();

            Entity summoned = entityType.create(level);
            if (summoned != null) {
                summoned.setPos(x, y, z);
                // A blocked spot drops that mob rather than trying elsewhere, so fewer than
                // spawnCount mobs may appear.
                if (level.noCollision(summoned)) {
                    level.addFreshEntity(summoned);
                    lost_journey.LOGGER.debug("[亡者之息] 在 {} 周围生成 {} (等级{})", 
                            entity.getName().getString(), entityId, amplifier + 1);
                }
            }
        }
    }
}
