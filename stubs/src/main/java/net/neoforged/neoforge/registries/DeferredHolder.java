// Stand-in for the host class net.neoforged.neoforge.registries.DeferredHolder, not the real one.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A holder known by key before its value exists; it binds to the registry's holder once that key is registered. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Looks the key up in its built-in registry; false if the registry or the entry is not there yet. */
    @SuppressWarnings("unchecked")
    protected boolean bind() {
        if (holder != null) return true;
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry == null) return false;
        holder = registry.getHolder(key).orElse(null);
        return holder != null;
    }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        // When the registry itself is absent, this stub throws NullPointerException, the same as
        // for an unbound entry, unlike NeoForge, which throws IllegalStateException naming the
        // missing registry.
        if (!bind()) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) holder.value();
    }

    @Override public T value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

    @Override public boolean is(ResourceKey<R> key) { return this.key == key; }

    @Override public boolean is(Predicate<ResourceKey<R>> predicate) { return predicate.test(key); }

    @Override public boolean is(TagKey<R> tag) { return bind() && holder.is(tag); }

    @Override public boolean is(Holder<R> other) { return other.unwrapKey().filter(key::equals).isPresent(); }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public Kind kind() { return Kind.REFERENCE; }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override public int hashCode() { return key.hashCode(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
