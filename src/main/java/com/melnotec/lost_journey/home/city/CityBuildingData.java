/*
 * Keeps each player's city state as world saved data and converts it to and from NBT: a prosperity
 * count plus a level per building id. get always resolves the overworld's data storage, so every
 * dimension shares one instance. load and save are the factory's read and write halves and use the
 * same "players" list layout. Callers that change a PlayerCityData must call setDirty on this
 * object, since the nested class holds no link back to it.
 */
package com.melnotec.lost_journey.home.city;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class CityBuildingData extends SavedData {
    /**
     * Key under which the data storage files this object; changing it makes data saved under the
     * old key unreachable.
     */
    private static final String DATA_NAME = "lost_journey_city";

    // 每个玩家的城市数据
    private final Map<UUID, PlayerCityData> playerData = new HashMap<>();

    public static CityBuildingData get(ServerLevel level) {
        // Reading from the overworld means a player's city is the same whatever dimension the
        // caller is in; the next line falls back to the given level only when the server returns
        // no overworld.
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) overworld = level;
        // The factory's third argument is null, so no data-fixer type is applied when loading.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        CityBuildingData::new,
                        CityBuildingData::load,
                        null
                ),
                DATA_NAME
        );
    }

    // ================================================================
    // 读取
    // ================================================================
    public static CityBuildingData load(CompoundTag tag, HolderLookup.Provider provider) {
        CityBuildingData data = new CityBuildingData();
        // A missing "players" key yields an empty list, giving an empty data set.
        ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag pTag = list.getCompound(i);
            UUID uuid = pTag.getUUID("uuid");
            // The constructor first fills every registry building at its start level. The saved
            // values below overwrite those, buildings missing from the save keep their start
            // level, and saved ids no longer in the registry are still kept.
            PlayerCityData pcd = new PlayerCityData();
            pcd.prosperity = pTag.getInt("prosperity");
            CompoundTag levels = pTag.getCompound("levels");
            for (String key : levels.getAllKeys()) {
                pcd.levels.put(key, levels.getInt(key));
            }
            data.playerData.put(uuid, pcd);
        }
        return data;
    }

    // ================================================================
    // 写入
    // ================================================================
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, PlayerCityData> entry : playerData.entrySet()) {
            CompoundTag pTag = new CompoundTag();
            pTag.putUUID("uuid", entry.getKey());
            pTag.putInt("prosperity", entry.getValue().prosperity);
            CompoundTag levels = new CompoundTag();
            for (Map.Entry<String, Integer> l : entry.getValue().levels.entrySet()) {
                levels.putInt(l.getKey(), l.getValue());
            }
            pTag.put("levels", levels);
            list.add(pTag);
        }
        tag.put("players", list);
        return tag;
    }

    // ================================================================
    // 数据访问
    // ================================================================
    public PlayerCityData getOrCreate(UUID player) {
        // Inserts a fresh entry but does not call setDirty, so an entry created here is written
        // only once something marks this object dirty.
        return playerData.computeIfAbsent(player, k -> new PlayerCityData());
    }

    public PlayerCityData get(UUID player) {
        // Returns null for a player with no entry, unlike getOrCreate.
        return playerData.get(player);
    }

    // ================================================================
    // 内部类
    // ================================================================
    public static class PlayerCityData {
        public int prosperity = 0;
        public final Map<String, Integer> levels = new HashMap<>();

        public PlayerCityData() {
            for (BuildingRegistry.BuildingDef def : BuildingRegistry.ALL) {
                levels.putIfAbsent(def.id(), def.startLevel());
            }
        }

        public int getLevel(String buildingId) {
            // Ids absent from the map read as level 0.
            return levels.getOrDefault(buildingId, 0);
        }

        public void setLevel(String buildingId, int level) {
            levels.put(buildingId, level);
        }
    }
}
