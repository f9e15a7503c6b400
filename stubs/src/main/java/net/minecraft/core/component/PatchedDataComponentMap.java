// Stand-in for the host class net.minecraft.core.component.PatchedDataComponentMap, not the real one.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** An item's components: its prototype (the item's defaults) with set/removed entries on top. */
public final class PatchedDataComponentMap implements DataComponentMap {
    private static final Object REMOVED = new Object();
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T get(DataComponentType<? extends T> type) {
        Object v = patch.get(type);
        if (v == REMOVED) return null;
        return v != null ? (T) v : prototype.get(type);
    }

    /** Sets a value (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) get(type);
        // Null always stores a removal marker here, even when the prototype lacks the type; the
        // real map then drops the entry, since null equals the prototype's absent value.
        if (value == null) patch.put(type, REMOVED);
        else if (Objects.equals(value, prototype.get(type))) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, REMOVED);
        else patch.remove(type);
        return old;
    }

    @Override public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new HashSet<>(prototype.keySet());
        patch.forEach((k, v) -> { if (v == REMOVED) keys.remove(k); else keys.add(k); });
        return keys;
    }

    /** The components that differ from the prototype (a removed one maps to null). */
    public Map<DataComponentType<?>, Object> patch() {
        Map<DataComponentType<?>, Object> m = new HashMap<>();
        patch.forEach((k, v) -> m.put(k, v == REMOVED ? null : v));
        return m;
    }

    public PatchedDataComponentMap copy() {
        PatchedDataComponentMap c = new PatchedDataComponentMap(prototype);
        c.patch.putAll(patch);
        return c;
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof PatchedDataComponentMap m && prototype.equals(m.prototype) && patch.equals(m.patch);
    }

    @Override public int hashCode() { return prototype.hashCode() * 31 + patch.hashCode(); }
}
