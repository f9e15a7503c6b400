// Stand-in for the host class net.minecraft.core.MappedRegistry, not the real one.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder.Reference<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * This stub has no freezing, so registration works at any time; the real registry throws once
     * frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        ResourceLocation id = key.location();
        if (byLocation.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + this.key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + this.key.location() + ": " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        byLocation.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Binds a tag to the given values (replacing what it held before). */
    public void bindTag(TagKey<T> tag, Collection<T> values) {
        List<Holder.Reference<T>> old = tags.remove(tag);
        if (old != null) old.forEach(h -> h.tags.remove(tag));
        List<Holder.Reference<T>> list = new ArrayList<>();
        for (T v : values) {
            Holder.Reference<T> h = byValue.get(v);
            if (h == null) throw new IllegalArgumentException("Value not in " + key.location() + " bound to tag " + tag.location());
            h.tags.add(tag);
            list.add(h);
        }
        tags.put(tag, list);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    private T raw(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h == null ? null : h.value();
    }

    @Override public T get(ResourceLocation id) { return raw(id); }

    @Override public T get(ResourceKey<T> key) { return key == null ? null : raw(key.location()); }

    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(raw(id)); }

    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.location()));
    }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override public Stream<T> stream() { return byLocation.values().stream().map(Holder.Reference::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    /**
     * A mutable copy here, so later registrations do not show in it; the real registry returns an
     * unmodifiable view of its keys.
     */
    @Override public Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byLocation.keySet()); }

    @Override public Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> getHolder(id).map(h -> DataResult.success((Holder<T>) h))
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id)),
                h -> h.unwrapKey().map(k -> DataResult.success(k.location()))
                        .or(() -> Optional.ofNullable(getKey(h.value())).map(DataResult::success))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder in " + key.location() + ": " + h)));
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
