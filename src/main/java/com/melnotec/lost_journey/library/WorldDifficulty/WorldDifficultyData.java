/*
 * Persists one world-wide difficulty level, kept at 1 or more, in the overworld's saved data so
 * every dimension reads the same value. The one-argument setter only stores the value and marks it
 * dirty on change, while the two-argument setter also re-applies seal amplification to the players
 * of the given level when the value changes.
 */
package com.melnotec.lost_journey.library.WorldDifficulty;

import com.melnotec.lost_journey.home.city.build.SealAmplificationHandler;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldDifficultyData extends SavedData {

    private static final String DATA_NAME = "lost_journey_world_difficulty";
    private int difficultyLevel = 1; // 不能为 0

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(int level) {
        int old = this.difficultyLevel;
        this.difficultyLevel = Math.max(1, level);
        if (this.difficultyLevel != old) {
            this.setDirty();
        }
    }

    public void setDifficultyLevel(int level, ServerLevel serverLevel) {
        int old = this.difficultyLevel;
        this.difficultyLevel = Math.max(1, level);
        // Marked dirty even when unchanged, so a save is written after every call; the player
        // refresh runs only on an actual change.
        this.setDirty();
        if (this.difficultyLevel != old) {
            // 封印属性同步
            for (ServerPlayer player : serverLevel.players()) {
                SealAmplificationHandler.apply(player);
            }
        }
    }

    public static WorldDifficultyData get(ServerLevel level) {
        Factory<WorldDifficultyData> factory = new Factory<>(
                WorldDifficultyData::new,
                WorldDifficultyData::load,
                null
        );
        // Always reads the overworld's storage, whichever level is passed in.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(factory, DATA_NAME);
    }

    public static WorldDifficultyData load(CompoundTag tag, HolderLookup.Provider provider) {
        WorldDifficultyData data = new WorldDifficultyData();
        data.difficultyLevel = tag.getInt("level");
        // A missing "level" tag reads as 0 and is raised to 1 here.
        if (data.difficultyLevel < 1) data.difficultyLevel = 1;
        return data;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("level", this.difficultyLevel);
        return tag;
    }
}
