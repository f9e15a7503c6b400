// Stand-in for the host class net.minecraft.world.level.levelgen.feature.Feature, not the real one.
package net.minecraft.world.level.levelgen.feature;

// No world generation here: a feature is only something that can be registered.
public abstract class Feature<FC> {
}
