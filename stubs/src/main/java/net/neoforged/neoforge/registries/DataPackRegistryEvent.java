// Stand-in for the host class net.neoforged.neoforge.registries.DataPackRegistryEvent, not the real one.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    /** Posted once at load; each call adds a datapack registry that RegistryDataLoader.load() then reads. */
    public static final class NewRegistry extends DataPackRegistryEvent {

        /** The network codec only matters for syncing to clients, which the in-process stand-in does not do. */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {
            RegistryDataLoader.addRegistry(key, codec);
        }
    }
}
