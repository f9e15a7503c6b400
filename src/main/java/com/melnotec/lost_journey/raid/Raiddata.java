/*
 * Defines the data-driven description of one raid: its waves of mobs, spawn geometry, difficulty,
 * possible tactics and category. Every field except id has a default in the codec, so a raid file
 * needs only an id. On the mod event bus it registers a datapack registry under lost_journey:raid,
 * which reads these records from data packs. The same codec also serves as the network codec, so
 * clients get the registry too. getRandomTactic picks one of the listed tactics for a raid.
 */
package com.melnotec.lost_journey.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

@EventBusSubscriber(modid = "lost_journey", bus = EventBusSubscriber.Bus.MOD)
public record Raiddata(
        ResourceLocation id,
        String name,
        List<Wave> waves,
        int spawnRadius,
        int difficultyLevel,
        int spawnDistanceMin,
        int spawnDistanceMax,
        List<RaidTactic> tactics,
        RaidCategory category
) {

    public static final ResourceKey<Registry<Raiddata>> REGISTRY_KEY = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath("lost_journey", "raid")
    );

    public static final int PREP_TIME = 60;
    public static final int WAVE_INTERVAL = 60;

    private static final int DEFAULT_SPAWN_RADIUS = 15;
    private static final int DEFAULT_DIFFICULTY_LEVEL = 0;
    private static final int DEFAULT_SPAWN_DISTANCE_MIN = 10;
    private static final int DEFAULT_SPAWN_DISTANCE_MAX = 20;
    /**
     * If a file leaves out "tactics", the raid uses Steel Array, not DEFAULT.
     */
    private static final List<RaidTactic> DEFAULT_TACTICS = List.of(RaidTactic.STEEL_ARRAY);
    /**
     * The fallback is one wave of 10 plain zombies with no extra NBT.
     */
    private static final List<Wave> DEFAULT_WAVES = List.of(
            new Wave(List.of(new SpawnEntry(Holder.direct(EntityType.ZOMBIE), 10, new CompoundTag())))
    );
    private static final String DEFAULT_NAME = "袭击";
    private static final RaidCategory DEFAULT_CATEGORY = RaidCategory.OTHER;

    /**
     * Only "id" is required. For example, a file holding just an id decodes to radius 15,
     * difficulty 0, spawn distance 10 to 20, the single zombie wave, Steel Array and category
     * "other".
     */
    public static final Codec<Raiddata> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(Raiddata::id),
            Codec.STRING.optionalFieldOf("name", DEFAULT_NAME).forGetter(Raiddata::name),
            Wave.CODEC.listOf().optionalFieldOf("waves", DEFAULT_WAVES).forGetter(Raiddata::waves),
            Codec.INT.optionalFieldOf("spawn_radius", DEFAULT_SPAWN_RADIUS).forGetter(Raiddata::spawnRadius),
            Codec.INT.optionalFieldOf("difficulty_level", DEFAULT_DIFFICULTY_LEVEL).forGetter(Raiddata::difficultyLevel),
            Codec.INT.optionalFieldOf("spawn_distance_min", DEFAULT_SPAWN_DISTANCE_MIN).forGetter(Raiddata::spawnDistanceMin),
            Codec.INT.optionalFieldOf("spawn_distance_max", DEFAULT_SPAWN_DISTANCE_MAX).forGetter(Raiddata::spawnDistanceMax),
            RaidTactic.CODEC.listOf().optionalFieldOf("tactics", DEFAULT_TACTICS).forGetter(Raiddata::tactics),
            RaidCategory.CODEC.optionalFieldOf("category", DEFAULT_CATEGORY).forGetter(Raiddata::category)
    ).apply(instance, Raiddata::new));

    @SubscribeEvent
    public static void onDataPackRegistry(DataPackRegistryEvent.NewRegistry event) {
        // The first codec reads the data-pack files. Passing a second, network codec makes the
        // registry sync to connected clients.
        event.dataPackRegistry(REGISTRY_KEY, CODEC, CODEC);
    }

    /**
     * Tactics are written in JSON by their lowercase serialized names. A name not in this list
     * makes the codec fail to decode the raid.
     */
    public enum RaidTactic implements StringRepresentable {
        DEFAULT("default"),
        STEEL_ARRAY("steel_array"),
        MIST_RAID("mist_raid"),
        GOLEM_SLAYER("golem_slayer"),
        BLITZKRIEG("blitzkrieg"),
        ALL_OR_NOTHING("all_or_nothing"),
        WAR_BEAST("war_beast");

        private final String name;

        RaidTactic(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }

        public String getTranslationKey() {
            // Gives keys such as "tactic.lost_journey.mist_raid" for language files.
            return "tactic.lost_journey." + this.name;
        }

        /**
         * fromEnum builds the mapping from each constant's getSerializedName value.
         */
        public static final Codec<RaidTactic> CODEC = StringRepresentable.fromEnum(RaidTactic::values);
    }

    public enum RaidCategory implements StringRepresentable {
        UNDEAD("undead"),
        ILLAGER("illager"),
        OTHER("other");

        private final String name;

        RaidCategory(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }

        public String getTranslationKey() {
            // Gives keys such as "category.lost_journey.undead".
            return "category.lost_journey." + this.name;
        }

        public static final Codec<RaidCategory> CODEC = StringRepresentable.fromEnum(RaidCategory::values);
    }

    /**
     * The "spawns" field has no default, so a wave without it fails to decode.
     */
    public record Wave(List<SpawnEntry> spawns) {
        public static final Codec<Wave> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                SpawnEntry.CODEC.listOf().fieldOf("spawns").forGetter(Wave::spawns)
        ).apply(instance, Wave::new));
    }

    /**
     * "type" is an entity registry name such as "minecraft:zombie", and "count" is required.
     * "extra_nbt" may be left out and then becomes an empty tag.
     */
    public record SpawnEntry(Holder<EntityType<?>> type, int count, CompoundTag extraNbt) {
        public static final Codec<SpawnEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ENTITY_TYPE.holderByNameCodec().fieldOf("type").forGetter(SpawnEntry::type),
                Codec.INT.fieldOf("count").forGetter(SpawnEntry::count),
                CompoundTag.CODEC.optionalFieldOf("extra_nbt", new CompoundTag()).forGetter(SpawnEntry::extraNbt)
        ).apply(instance, SpawnEntry::new));
    }

    /**
     * Picks one tactic at random with equal odds, using nextInt over the list size. For example,
     * with [steel_array, mist_raid] the index is 0 or 1. If the list is empty, which only happens
     * when a file writes "tactics": [], it returns DEFAULT.
     */
    public RaidTactic getRandomTactic(RandomSource random) {
        if (tactics.isEmpty()) return RaidTactic.DEFAULT;
        return tactics.get(random.nextInt(tactics.size()));
    }
}
