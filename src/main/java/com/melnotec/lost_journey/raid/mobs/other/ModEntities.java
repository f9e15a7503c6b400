/*
 * Registers the nine raid mob entity types with NeoForge and sets up their attributes and spawn
 * rules. ENTITY_TYPES collects one deferred entry per mob. registerAttributes and
 * registerSpawnPlacements each add a listener to the mod event bus that resolves those holders and
 * attaches the MobAttributes sets and the spawn placement rules. The holders resolve only once
 * ENTITY_TYPES has been attached to the mod event bus and the registry has been filled, so both
 * listeners call get() inside their callbacks.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.raid.mobs.Brute;
import com.melnotec.lost_journey.raid.mobs.Crusher;
import com.melnotec.lost_journey.raid.mobs.FlamebladeAssailant;
import com.melnotec.lost_journey.raid.mobs.Flintcaller;
import com.melnotec.lost_journey.raid.mobs.GolemDestroyer;
import com.melnotec.lost_journey.raid.mobs.ImperialVanguard;
import com.melnotec.lost_journey.raid.mobs.NecromancerIllager;
import com.melnotec.lost_journey.raid.mobs.Translocator;
import com.melnotec.lost_journey.raid.mobs.WarMonk;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * Each register call below only stores a supplier; the EntityType is built when the entity
     * registry is filled.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lost_journey");

    /**
     * Every type here is MONSTER category with a 0.6-wide box, and each build() string repeats its
     * registry path.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GolemDestroyer>> GOLEM_DESTROYER =
            ENTITY_TYPES.register("golem_destroyer",
                    () -> EntityType.Builder.of(GolemDestroyer::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("golem_destroyer"));

    public static final DeferredHolder<EntityType<?>, EntityType<Translocator>> TRANSLOCATOR =
            ENTITY_TYPES.register("translocator",
                    () -> EntityType.Builder.of(Translocator::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("translocator"));

    public static final DeferredHolder<EntityType<?>, EntityType<Brute>> BRUTE =
            ENTITY_TYPES.register("brute",
                    () -> EntityType.Builder.of(Brute::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("brute"));

    /**
     * WAR_MONK is the only type that is 2.0 tall; the rest are 1.95.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarMonk>> WAR_MONK =
            ENTITY_TYPES.register("war_monk",
                    () -> EntityType.Builder.of(WarMonk::new, MobCategory.MONSTER)
                            .sized(0.6F, 2.0F)
                            .build("war_monk"));

    public static final DeferredHolder<EntityType<?>, EntityType<Flintcaller>> FLINTCALLER =
            ENTITY_TYPES.register("flintcaller",
                    () -> EntityType.Builder.of(Flintcaller::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("flintcaller"));

    public static final DeferredHolder<EntityType<?>, EntityType<Crusher>> CRUSHER =
            ENTITY_TYPES.register("crusher",
                    () -> EntityType.Builder.of(Crusher::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("crusher"));

    public static final DeferredHolder<EntityType<?>, EntityType<FlamebladeAssailant>> FLAMEBLADE_ASSAILANT =
            ENTITY_TYPES.register("flameblade_assailant",
                    () -> EntityType.Builder.of(FlamebladeAssailant::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("flameblade_assailant"));

    public static final DeferredHolder<EntityType<?>, EntityType<ImperialVanguard>> IMPERIAL_VANGUARD =
            ENTITY_TYPES.register("imperial_vanguard",
                    () -> EntityType.Builder.of(ImperialVanguard::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("imperial_vanguard"));

    /**
     * The registry path is necromancer, not the class name, so the id is lost_journey:necromancer
     * and the renderer's files use that name too.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NecromancerIllager>> NECROMANCER =
            ENTITY_TYPES.register("necromancer",
                    () -> EntityType.Builder.of(NecromancerIllager::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.95F)
                            .build("necromancer"));

    // ---------------- Callbacks de Mod Bus ----------------

    public static void registerAttributes(IEventBus modEventBus) {
        // The lambda declares its parameter type so the bus can tell which event it listens for.
        modEventBus.addListener((EntityAttributeCreationEvent e) -> {
            // Each of the nine types gets exactly one put; a type added above needs its own line
            // here, or it has no default attributes.
            e.put(GOLEM_DESTROYER.get(), MobAttributes.golemDestroyer().build());
            e.put(TRANSLOCATOR.get(),     MobAttributes.translocator().build());
            e.put(BRUTE.get(),            MobAttributes.brute().build());
            e.put(WAR_MONK.get(),         MobAttributes.warMonk().build());
            e.put(CRUSHER.get(),          MobAttributes.crusher().build());
            e.put(IMPERIAL_VANGUARD.get(),MobAttributes.imperialVanguard().build());
            e.put(FLAMEBLADE_ASSAILANT.get(), MobAttributes.flamebladeAssailant().build());
            e.put(FLINTCALLER.get(),      MobAttributes.flintcaller().build());
            e.put(NECROMANCER.get(),      MobAttributes.necromancer().build());
        });
    }

    // --- Listener del MOD bus para spawn placements ---
    public static void registerSpawnPlacements(IEventBus modEventBus) {
        // This overload takes the event class explicitly, so the lambda parameter needs no
        // declared type.
        modEventBus.addListener(RegisterSpawnPlacementsEvent.class, event -> {
            // ON_GROUND asks for a spawnable block underneath and free space at the spot;
            // MOTION_BLOCKING_NO_LEAVES measures surface height without leaves;
            // Mob::checkMobSpawnRules accepts spawner spawns and otherwise only checks the block
            // below, with no light-level test; REPLACE overwrites any placement already set for
            // the type.
            event.register(
                    GOLEM_DESTROYER.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            // Each call below repeats the same four settings for another type; the order differs
            // from the attribute listener, which is harmless because each call is keyed by type.
            event.register(
                    IMPERIAL_VANGUARD.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    FLAMEBLADE_ASSAILANT.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    TRANSLOCATOR.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    BRUTE.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    WAR_MONK.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    CRUSHER.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            event.register(
                    FLINTCALLER.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );

            // With this call all nine types have a placement, so a new type needs its own register
            // call here as well.
            event.register(
                    NECROMANCER.get(),
                    SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::checkMobSpawnRules,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE
            );
        });
    }
}
