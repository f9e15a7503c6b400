// Stand-in for the host class net.minecraft.client.sounds.SoundManager, not the real one.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Stand-in: every sound the client was asked to play, in order (there is no audio). */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
