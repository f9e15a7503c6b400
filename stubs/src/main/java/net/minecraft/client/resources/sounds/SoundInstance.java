// Stand-in for the host class net.minecraft.client.resources.sounds.SoundInstance, not the real one.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
