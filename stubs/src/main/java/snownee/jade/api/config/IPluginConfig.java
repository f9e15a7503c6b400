// Stand-in for the host class snownee.jade.api.config.IPluginConfig, not the real one.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
