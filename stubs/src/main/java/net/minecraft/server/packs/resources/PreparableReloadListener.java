// Stand-in for the host class net.minecraft.server.packs.resources.PreparableReloadListener, not the real one.
package net.minecraft.server.packs.resources;

// The game reloads in two stages on worker threads; the stand-in runs a listener in one call on the server thread.
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
