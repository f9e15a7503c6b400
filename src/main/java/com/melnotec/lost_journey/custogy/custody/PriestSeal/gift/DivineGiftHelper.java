/*
 * Reads and writes divine gift entries in an item stack's custom data component, under one
 * compound that maps each gift id to a compound holding an int type. Each write copies the tag,
 * edits the copy and stores it back as new custom data. It also saves a container's items into the
 * player's persistent data and loads them back into a nine-slot container.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class DivineGiftHelper {

    /**
     * Top-level custom data key holding one compound per gift id.
     */
    private static final String DIVINE_GIFTS_KEY = "divine_gifts";

    /**
     * Detached holder of one gift's type. Changing it does not touch the stack; setGift must be
     * called for that.
     */
    public static class GiftData {
        public int type;

        public GiftData(int type) {
            this.type = type;
        }
    }

    /**
     * Reads from a copy of the custom data, so the stack is not changed. Returns a new map, which
     * may be empty; a gift entry without an int type reads as 0.
     */
    public static Map<String, GiftData> getGifts(ItemStack stack) {
        Map<String, GiftData> gifts = new HashMap<>();
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (tag.contains(DIVINE_GIFTS_KEY, Tag.TAG_COMPOUND)) {
            CompoundTag giftsTag = tag.getCompound(DIVINE_GIFTS_KEY);
            for (String key : giftsTag.getAllKeys()) {
                CompoundTag giftTag = giftsTag.getCompound(key);
                int type = giftTag.getInt("type");
                gifts.put(key, new GiftData(type));
            }
        }
        return gifts;
    }

    /**
     * Replaces any earlier entry for giftId with a compound that holds only the type, and keeps
     * the other gifts and the rest of the custom data.
     */
    public static void setGift(ItemStack stack, String giftId, int type) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        CompoundTag giftsTag;
        if (tag.contains(DIVINE_GIFTS_KEY, Tag.TAG_COMPOUND)) {
            giftsTag = tag.getCompound(DIVINE_GIFTS_KEY);
        } else {
            giftsTag = new CompoundTag();
            // The new compound is attached before it is filled. Because it is the same object, the
            // entry added below still ends up inside tag.
            tag.put(DIVINE_GIFTS_KEY, giftsTag);
        }

        CompoundTag giftTag = new CompoundTag();
        giftTag.putInt("type", type);
        giftsTag.put(giftId, giftTag);

        // Needed because copyTag returned a copy; without this line the change would be lost.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Drops the whole gift compound. The stack is written only when the key was present.
     */
    public static void removeAllGifts(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (tag.contains(DIVINE_GIFTS_KEY, Tag.TAG_COMPOUND)) {
            tag.remove(DIVINE_GIFTS_KEY);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * 将容器内所有物品保存到玩家持久数据的 `planeengine_container` 键中。
     */
    public static void saveContainerToPlayer(ServerPlayer player, Container container) {
        // Only non-empty slots are stored, each tagged with its slot index. The list replaces any
        // earlier save under the same key.
        CompoundTag playerData = player.getPersistentData();
        ListTag itemsList = new ListTag();

        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putInt("Slot", i);
                itemsList.add(stack.save(player.registryAccess(), itemTag)); // 注意：save 需要 provider 参数
            }
        }

        playerData.put("planeengine_container", itemsList);
    }

    /**
     * 从玩家持久数据中恢复容器内容（自动创建空容器并填入保存的物品）。
     * @return 一个包含所有保存物品的容器（如果没有存档则为空）
     */
    public static SimpleContainer loadContainerFromPlayer(ServerPlayer player) {
        // Nine slots. Saved entries with a slot outside 0 to 8 are skipped, and an entry that
        // fails to parse leaves its slot empty.
        SimpleContainer container = new SimpleContainer(9);
        CompoundTag playerData = player.getPersistentData();

        if (playerData.contains("planeengine_container", Tag.TAG_LIST)) {
            ListTag itemsList = playerData.getList("planeengine_container", Tag.TAG_COMPOUND);
            for (int i = 0; i < itemsList.size(); i++) {
                CompoundTag itemTag = itemsList.getCompound(i);
                int slot = itemTag.getInt("Slot");
                if (slot >= 0 && slot < 9) {
                    // 注意：parse 需要 provider，返回 Optional<ItemStack>
                    ItemStack stack = ItemStack.parse(player.registryAccess(), itemTag).orElse(ItemStack.EMPTY);
                    container.setItem(slot, stack);
                }
            }
        }

        return container;
    }
}
