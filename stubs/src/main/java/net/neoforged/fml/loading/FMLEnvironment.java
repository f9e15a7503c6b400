// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment, not the real one.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // The stand-in always runs the integrated game: client and server in one JVM.
    public static final Dist dist = Dist.CLIENT;
}
