// Stand-in for the host class net.minecraft.server.packs.resources.SimplePreparableReloadListener, not the real one.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager manager) {
        // Unlike the game's live profilers, both stages get the inactive one.
        ProfilerFiller profiler = ProfilerFiller.INACTIVE;
        apply(prepare(manager, profiler), manager, profiler);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
