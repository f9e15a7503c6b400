// Stand-in for the host class net.minecraft.world.item.JukeboxPlayable, not the real one.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

// The component that makes an item a music disc; song is the jukebox song id.
public record JukeboxPlayable(ResourceLocation song, boolean showInTooltip) {
}
