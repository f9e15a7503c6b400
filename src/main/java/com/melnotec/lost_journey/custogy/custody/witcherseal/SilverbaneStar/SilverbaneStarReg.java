/*
 * Declares the bullet's entity type in a deferred register for the lost_journey namespace.
 * ENTITY_TYPES must be registered with the mod event bus before BULLET_ENTITY.get(), which the
 * bullet's shooter constructor calls, can return a value.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SilverbaneStarReg {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lost_journey");

    /**
     * A 0.25-block cube, tracked by clients within 64 chunks, with its position sent every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SilverbaneStarBulletEntity>> BULLET_ENTITY =
            ENTITY_TYPES.register("silverbane_star_bullet", () ->
                    EntityType.Builder.<SilverbaneStarBulletEntity>of(SilverbaneStarBulletEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(64)
                            .updateInterval(1)
                            .build("silverbane_star_bullet"));
}
