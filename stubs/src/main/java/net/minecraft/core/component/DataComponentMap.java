// Stand-in for the host class net.minecraft.core.component.DataComponentMap, not the real one.
package net.minecraft.core.component;

import java.util.Set;

/**
 * Unlike Minecraft's DataComponentMap, this one is not Iterable over typed components.
 */
public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override public <T> T get(DataComponentType<? extends T> type) { return null; }
        @Override public Set<DataComponentType<?>> keySet() { return Set.of(); }
    };

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }
}
