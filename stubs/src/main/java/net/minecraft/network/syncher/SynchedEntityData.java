// Stand-in for the host class net.minecraft.network.syncher.SynchedEntityData, not the real one.
package net.minecraft.network.syncher;

// Client and server share one object in the stand-in, so nothing is synced; entities keep plain fields.
public class SynchedEntityData {
    public static class Builder {
        private final SynchedEntityData data = new SynchedEntityData();

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            data.values.put(key, value);
            return this;
        }

        public SynchedEntityData build() {
            return data;
        }
    }

    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.Map<EntityDataAccessor<?>, Object> values = new java.util.HashMap<>();

    public static <T> EntityDataAccessor<T> defineId(Class<? extends net.minecraft.world.entity.Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Undefined entity data " + key.id());
        return (T) values.get(key);
    }

    /**
     * Only stores the value; the game also marks the entry dirty and calls the owner's
     * onSyncedDataUpdated when the value changes.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Undefined entity data " + key.id());
        values.put(key, value);
    }
}
