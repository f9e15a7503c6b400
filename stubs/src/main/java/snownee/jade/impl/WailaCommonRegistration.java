// Stand-in for the host class snownee.jade.impl.WailaCommonRegistration, not the real one.
package snownee.jade.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaCommonRegistration;

// The registration the loader passes to IWailaPlugin.register; keyed by uid, so loading twice replaces.
public final class WailaCommonRegistration implements IWailaCommonRegistration {
    public static final WailaCommonRegistration INSTANCE = new WailaCommonRegistration();

    record Entry<P>(P provider, Class<? extends Entity> entityClass) {
    }

    private final Map<ResourceLocation, Entry<IServerDataProvider<EntityAccessor>>> entityDataProviders = new LinkedHashMap<>();

    private WailaCommonRegistration() {
    }

    @Override
    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {
        entityDataProviders.put(provider.getUid(), new Entry<>(provider, entityClass));
    }

    // What the server sends for the entity under the crosshair: every matching provider writes into one tag.
    public CompoundTag collectServerData(EntityAccessor accessor) {
        CompoundTag data = new CompoundTag();
        for (Entry<IServerDataProvider<EntityAccessor>> e : entityDataProviders.values()) {
            if (e.entityClass().isInstance(accessor.getEntity())) e.provider().appendServerData(data, accessor);
        }
        return data;
    }
}
