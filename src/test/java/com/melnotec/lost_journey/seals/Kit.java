/*
 * Helpers the seal tests share for acting on a TestGame player: curio slots through CuriosApi, the
 * CUSTOM_DATA compound of a stack, mobs spawned beside the player, and messages turned into
 * strings. equip and unequip each tick once after changing a slot. data hands back a copy, so
 * every change made with put has to be written back onto the stack.
 */
package com.melnotec.lost_journey.seals;

import com.melnotec.lost_journey.TestGame;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** What the seal tests do as the game does: curios slots, worn stacks' data, spawned mobs, messages. */
final class Kit {
    private Kit() {
    }

    /**
     * orElseThrow fails when the player has no curios inventory or the slot id is unknown.
     */
    static ICurioStacksHandler slots(TestGame g, String slot) {
        return CuriosApi.getCuriosInventory(g.player).orElseThrow().getStacksHandler(slot).orElseThrow();
    }

    /** Puts a new stack of the item in the slot (as the curios screen does) and ticks once, so Curios sees the change. */
    static Item item(String id) {
        // ResourceLocation.parse throws on an id that is not well formed.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    static boolean carries(TestGame g, String id) {
        // Searches only the main inventory list, not armor or off-hand slots.
        return g.player.getInventory().items.stream().anyMatch(s -> s.is(item(id)));
    }

    static ItemStack equip(TestGame g, String slot, int index, String item) {
        ItemStack stack = new ItemStack(item(item));
        // setEquippedCurio returns false when the slot refuses the stack, and the test then fails
        // with the slot and item named.
        if (!CuriosApi.getCuriosInventory(g.player).orElseThrow().setEquippedCurio(slot, index, stack))
            throw new AssertionError(slot + " refused " + item);
        g.tick(1);
        // The returned stack is read back from the slot after the tick, so put on it changes what
        // the player wears.
        return worn(g, slot, index);
    }

    static void unequip(TestGame g, String slot, int index) {
        CuriosApi.getCuriosInventory(g.player).orElseThrow().setEquippedCurio(slot, index, ItemStack.EMPTY);
        g.tick(1);
    }

    static ItemStack worn(TestGame g, String slot, int index) {
        return slots(g, slot).getStacks().getStackInSlot(index);
    }

    static CompoundTag data(ItemStack stack) {
        // copyTag gives a detached compound, and edits to it reach the stack only through put.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    static void put(ItemStack stack, String key, int value) {
        // Read, change, write back: the other keys already on the stack are kept.
        CompoundTag tag = data(stack);
        tag.putInt(key, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    static <T extends LivingEntity> T spawn(TestGame g, EntityType<T> type) {
        T mob = type.create(g.server.overworld());
        // Two blocks east of the player, which keeps the mob close to the player for the raid and
        // hit tests.
        mob.moveTo(g.player.getX() + 2, g.player.getY(), g.player.getZ());
        g.server.overworld().addFreshEntity(mob);
        return mob;
    }

    static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }
}
