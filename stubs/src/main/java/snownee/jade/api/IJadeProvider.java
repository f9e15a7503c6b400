// Stand-in for the host class snownee.jade.api.IJadeProvider, not the real one.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
