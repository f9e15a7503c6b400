// Stand-in for the host class net.minecraft.resources.RegistryDataLoader, not the real one.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;

/** Keeps the datapack registries and reads their entries from data/<ns>/<dir>/**.json through each registry's codec. */
public class RegistryDataLoader {
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {}

    /**
     * Only the damage-type registry is listed before mods add theirs, where the game's list holds
     * its worldgen and other data-driven registries too.
     */
    private static final List<RegistryData<?>> DATAPACK_REGISTRIES = new ArrayList<>(List.of(
            new RegistryData<>(Registries.DAMAGE_TYPE, DamageType.CODEC)));

    /** Called by DataPackRegistryEvent.NewRegistry. */
    public static synchronized <T> void addRegistry(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        if (DATAPACK_REGISTRIES.stream().anyMatch(d -> d.key() == key)) throw new IllegalStateException("Datapack registry " + key.location() + " already added");
        DATAPACK_REGISTRIES.add(new RegistryData<>(key, codec));
    }

    /** NeoForge puts the files of a registry outside the minecraft namespace under <registry ns>/<registry path>. */
    private static String elementsDir(ResourceKey<? extends Registry<?>> key) {
        ResourceLocation id = key.location();
        return id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    public static RegistryAccess.Frozen load() {
        return load(new ResourceManager("data"));
    }

    /** The built-in registries plus a fresh copy of every datapack registry read from the resources. */
    public static RegistryAccess.Frozen load(ResourceManager resources) {
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        for (RegistryData<?> data : List.copyOf(DATAPACK_REGISTRIES)) all.add(loadOne(data, resources));
        return new RegistryAccess.ImmutableRegistryAccess(all);
    }

    private static <T> MappedRegistry<T> loadOne(RegistryData<T> data, ResourceManager resources) {
        MappedRegistry<T> registry = new MappedRegistry<>(data.key());
        String dir = elementsDir(data.key()) + "/";
        for (Map.Entry<ResourceLocation, Resource> e : resources.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(dir.length(), path.length() - 5));
            JsonElement json;
            try (Reader reader = e.getValue().openAsReader()) {
                json = JsonParser.parseReader(reader);
            } catch (IOException ex) {
                throw new UncheckedIOException("Cannot read " + e.getKey(), ex);
            }
            // The first element that fails to parse throws at once; the game collects the failures
            // of every registry and reports them together after loading.
            T value = data.elementCodec().parse(JsonOps.INSTANCE, json)
                    .getOrThrow(msg -> new IllegalStateException("Failed to parse " + e.getKey() + " for " + data.key().location() + ": " + msg));
            registry.register(ResourceKey.create(data.key(), id), value);
        }
        return registry;
    }
}
