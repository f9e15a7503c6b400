/*
 * Keeps one block position per player UUID, the barrel of that player's lost core, as world saved
 * data. Callers go through get, which returns the shared instance from the overworld's data
 * storage, either loading it from NBT or creating it empty. Each method that changes the map calls
 * setDirty so that save writes it back. Other classes read the data by owner, by position, or by
 * nearest distance.
 */
package com.melnotec.lost_journey.home.city.townconter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TownCenterSavedData extends SavedData {

    private static final String DATA_NAME = "lost_journey_town_centers";

    /**
     * There is one entry per player. Because put overwrites, a player never has two centers,
     * though two players can map to the same position.
     */
    private final Map<UUID, BlockPos> playerCenters = new HashMap<>();

    // 静态加载方法
    public static TownCenterSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        // Two list keys are read. Entries under "centers" are skipped if they lack a "player" key,
        // while "player_centers" entries are read without that check. The second list is applied
        // last, so for the same UUID its position wins. save writes only "player_centers".
        TownCenterSavedData data = new TownCenterSavedData();

        // 读取 centers 列表
        if (tag.contains("centers", Tag.TAG_LIST)) {
            ListTag list = tag.getList("centers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag posTag = list.getCompound(i);
                if (posTag.contains("player")) {
                    UUID player = posTag.getUUID("player");
                    int x = posTag.getInt("x");
                    int y = posTag.getInt("y");
                    int z = posTag.getInt("z");
                    data.playerCenters.put(player, new BlockPos(x, y, z));
                }
            }
        }

        // 读取 player_centers 列表
        if (tag.contains("player_centers", Tag.TAG_LIST)) {
            ListTag list = tag.getList("player_centers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                UUID player = entry.getUUID("player");
                BlockPos pos = new BlockPos(
                        entry.getInt("x"),
                        entry.getInt("y"),
                        entry.getInt("z")
                );
                data.playerCenters.put(player, pos);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Each entry becomes one compound holding the UUID and the x, y and z of the barrel.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, BlockPos> entry : playerCenters.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putUUID("player", entry.getKey());
            BlockPos pos = entry.getValue();
            entryTag.putInt("x", pos.getX());
            entryTag.putInt("y", pos.getY());
            entryTag.putInt("z", pos.getZ());
            list.add(entryTag);
        }
        tag.put("player_centers", list);
        return tag;
    }

    // 数据统一存放在主世界，主世界不可用时退回当前维度
    public static TownCenterSavedData get(ServerLevel level) {
        ServerLevel target = level.getServer().getLevel(Level.OVERWORLD);
        if (target == null) target = level;
        // computeIfAbsent either loads the stored data through load or builds an empty instance
        // with the no-arg constructor. It caches the result, so every caller on the server sees
        // the same object.
        return target.getDataStorage().computeIfAbsent(
                new Factory<>(TownCenterSavedData::new, TownCenterSavedData::load, null),
                DATA_NAME
        );
    }

    // ---------- 业务方法 ----------
    public void setPlayerCenter(UUID player, BlockPos center) {
        // immutable() copies a mutable position, such as one passed in from an event, so later
        // changes to the caller's object cannot move the stored center.
        playerCenters.put(player, center.immutable());
        setDirty();
    }

    public BlockPos getPlayerCenter(UUID player) {
        return playerCenters.get(player);
    }

    // 删除玩家失落核心
    public void removePlayerCenter(UUID player) {
        // setDirty runs only when an entry existed, so removing an absent player schedules no
        // save.
        if (playerCenters.remove(player) != null) {
            setDirty();
        }
    }

    public Set<BlockPos> getTownCenters() {
        // The result is a new set, so callers may change it. Players sharing one position yield a
        // single element.
        return new HashSet<>(playerCenters.values());
    }

    public BlockPos findNearest(BlockPos from) {
        // Squared distances order the same as real distances. The strict < keeps the first center
        // met on ties, in HashMap order, and null is returned when no centers exist. For example,
        // from (0,64,0), a center at (3,64,4) has distSqr 25 and beats one at (6,64,0) with 36.
        BlockPos nearest = null;
        double minDistSq = Double.MAX_VALUE;
        for (BlockPos pos : playerCenters.values()) {
            double d = pos.distSqr(from);
            if (d < minDistSq) {
                minDistSq = d;
                nearest = pos;
            }
        }
        return nearest;
    }

    // 只读视图
    public Map<UUID, BlockPos> getPlayerCentersMap() {
        // This is a view, not a copy: it reflects later changes but rejects writes.
        return Collections.unmodifiableMap(playerCenters);
    }
    /**
     * 通过木桶或其上方铃铛的位置反向查找所属玩家UUID。
     * 用于方块破坏事件中权限校验——破坏者是否为核心主人。
     *
     * @param pos 被操作的木桶或铃铛位置
     * @return 持有该点为核心判定点的玩家UUID，不属于任何玩家则返回null
     */
    public UUID getOwnerByPosition(BlockPos pos) {
        // This is a linear scan over all players. If several players share a barrel, the first one
        // in HashMap order is returned.
        for (Map.Entry<UUID, BlockPos> entry : playerCenters.entrySet()) {
            BlockPos barrel = entry.getValue();
            // 匹配木桶位置，或木桶上方铃铛的位置
            if (pos.equals(barrel) || pos.equals(barrel.above())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
