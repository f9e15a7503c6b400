// Stand-in for the host class net.neoforged.fml.ModList, not the real one.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Stand-in: the loader sets the loaded mods (the fixed ones plus the system property standin.mods). */
    public void setLoaded(Set<String> ids) {
        loaded.clear();
        loaded.addAll(ids);
    }
}
