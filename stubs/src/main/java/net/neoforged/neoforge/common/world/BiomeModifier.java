// Stand-in for the host class net.neoforged.neoforge.common.world.BiomeModifier, not the real one.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;

/** The mod only registers an empty register of biome modifier codecs; no world generation here. */
public interface BiomeModifier {
    MapCodec<? extends BiomeModifier> codec();
}
