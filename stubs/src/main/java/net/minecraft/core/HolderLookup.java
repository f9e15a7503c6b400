// Stand-in for the host class net.minecraft.core.HolderLookup, not the real one.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** What saved data and item stacks get to look registries up (the stand-in hands out the registries themselves). */
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);
    }
}
