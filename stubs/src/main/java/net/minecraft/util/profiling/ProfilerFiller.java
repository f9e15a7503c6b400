// Stand-in for the host class net.minecraft.util.profiling.ProfilerFiller, not the real one.
package net.minecraft.util.profiling;

// Measures nothing in the stand-in.
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
