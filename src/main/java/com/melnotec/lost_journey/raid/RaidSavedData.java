/*
 * Persists raid snapshots as a list of compound tags under the key "raids", in world data named
 * lost_journey_raids. get loads the instance or creates it. setRaidEntries replaces the whole list
 * and marks it dirty so the game writes it out.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.lost_journey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 袭击数据的持久化存档。
 * 服务器关闭或所有玩家下线时保存活跃袭击的状态，之后首位玩家登录时恢复。
 * 存储格式：List&lt;CompoundTag&gt;，每个 CompoundTag 通过 Raid.saveToNBT() / Raid.createFromSaved() 序列化/反序列化。
 */
public class RaidSavedData extends SavedData {
    private static final String DATA_NAME = "lost_journey_raids";

    private final List<CompoundTag> raidEntries = new ArrayList<>();

    // ---- 序列化 ----

    public static RaidSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        RaidSavedData data = new RaidSavedData();
        // A missing or non-list "raids" key yields an empty instance, as on a new world.
        if (tag.contains("raids", Tag.TAG_LIST)) {
            ListTag list = tag.getList("raids", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                data.raidEntries.add(list.getCompound(i));
            }
        }
        lost_journey.LOGGER.info("Loaded {} saved raid session(s) from RaidSavedData.", data.raidEntries.size());
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (CompoundTag entry : raidEntries) {
            // Entries are copied so the written tag shares no objects with the live list.
            list.add(entry.copy());
        }
        tag.put("raids", list);
        return tag;
    }

    // ---- 工具方法 ----

    public void setRaidEntries(List<CompoundTag> entries) {
        this.raidEntries.clear();
        this.raidEntries.addAll(entries);
        setDirty();
    }

    public List<CompoundTag> getRaidEntries() {
        // Returns the live list. Changes made through it do not call setDirty, so they are saved
        // only if something else marks the data dirty.
        return raidEntries;
    }

    // ---- 存取入口 ----

    public static RaidSavedData get(ServerLevel level) {
        // The factory creates an empty instance when no stored data exists and uses load
        // otherwise; no data fixer type is given.
        return level.getDataStorage().computeIfAbsent(
            new Factory<>(RaidSavedData::new, RaidSavedData::load, null),
            DATA_NAME
        );
    }
}
