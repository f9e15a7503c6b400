// Stand-in for the host class snownee.jade.impl.WailaClientRegistration, not the real one.
package snownee.jade.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

// The registration the loader passes to IWailaPlugin.registerClient; keyed by uid, so loading twice replaces.
public final class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();
    /**
     * Every plugin option reads as enabled here, whereas Jade reads each key from the player's
     * config.
     */
    private static final IPluginConfig CONFIG = key -> true;

    private final Map<ResourceLocation, WailaCommonRegistration.Entry<IEntityComponentProvider>> entityComponents = new LinkedHashMap<>();

    private WailaClientRegistration() {
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass) {
        entityComponents.put(provider.getUid(), new WailaCommonRegistration.Entry<>(provider, entityClass));
    }

    // Stand-in: the tooltip Jade shows when the player looks at the entity (server data first, then components).
    public Tooltip buildTooltip(Entity entity, Player player) {
        Accessor accessor = new Accessor(entity, player, new CompoundTag[1]);
        // Server data is gathered in the same process before any component runs, whereas Jade
        // sends it from the server in a packet.
        accessor.data[0] = WailaCommonRegistration.INSTANCE.collectServerData(accessor);
        Tooltip tooltip = new Tooltip();
        for (WailaCommonRegistration.Entry<IEntityComponentProvider> e : entityComponents.values()) {
            if (e.entityClass().isInstance(entity)) e.provider().appendTooltip(tooltip, accessor, CONFIG);
        }
        return tooltip;
    }

    private record Accessor(Entity entity, Player player, CompoundTag[] data) implements EntityAccessor {
        @Override
        public Entity getEntity() {
            return entity;
        }

        @Override
        public CompoundTag getServerData() {
            return data[0];
        }

        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public Level getLevel() {
            return entity.level();
        }
    }
}
