package com.melnotec.lost_journey.faceless;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnotec.lost_journey.TestGame;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** A booted game with its player, and the player's actions the faceless-area tests repeat. */
final class Kit {
    private static int players;
    final TestGame game = new TestGame();
    final ServerLevel level = game.server.overworld();
    // The mod keys some state by the player's UUID in static maps that outlive a server, so each test
    // plays with a player of its own name (and UUID) in place of the game's one.
    final ServerPlayer player = new ServerPlayer(game.server, level, "Faceless" + ++players);

    Kit() {
        game.server.getPlayerList().remove(game.player);
        game.server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        run("gamerule naturalRegeneration false"); // health moves only by what the tests do
    }

    int run(String command) {
        int result = game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        game.tick(1);
        return result;
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_journey", id));
    }

    static ItemStack stack(String id) {
        return new ItemStack(item(id));
    }

    /** A soulless mask renamed on an anvil. */
    static ItemStack mask(String name) {
        ItemStack s = stack("soulless_mask");
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return s;
    }

    static CompoundTag data(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Text as the player reads it, without the § formatting codes. */
    static String plain(Component c) {
        return c.getString().replaceAll("§.", "");
    }

    static List<String> tooltip(ItemStack s) {
        return s.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Kit::plain).toList();
    }

    ICuriosItemHandler curios() {
        return CuriosApi.getCuriosInventory(player).orElseThrow();
    }

    int slots(String id) {
        return curios().getStacksHandler(id).orElseThrow().getSlots();
    }

    /** Puts the stack in a curios slot as the curios screen does; the next tick equips it. */
    ItemStack wear(String slot, int index, ItemStack s) {
        assertTrue(curios().setEquippedCurio(slot, index, s), slot + " refused " + s);
        game.tick(1);
        return s;
    }

    ItemStack wear(String slot, int index, String id) {
        return wear(slot, index, stack(id));
    }

    /** Empties a curios slot; slot counts that this lowers follow one tick later. */
    void takeOff(String slot, int index) {
        assertTrue(curios().setEquippedCurio(slot, index, ItemStack.EMPTY));
        game.tick(2);
    }

    /** The faceless seal for the mask slots, then the named mask. */
    ItemStack wearMask(String name) {
        wear("custody", 0, "faceless_seal");
        return wear("mask", 0, mask(name));
    }

    double value(Holder<Attribute> a) {
        return player.getAttributeValue(a);
    }

    <T extends Entity> T spawn(EntityType<T> type, double dx) {
        T e = type.create(level);
        e.moveTo(player.getX() + dx, player.getY(), player.getZ());
        assertTrue(level.addFreshEntity(e));
        return e;
    }

    /** Uses burning blood (seal_charge_crystal) from the main hand, n times. */
    void charge(int n) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("seal_charge_crystal"), n));
        for (int i = 0; i < n; i++) player.useItem(InteractionHand.MAIN_HAND);
    }

    String actionBar() {
        return player.actionBarMessages.isEmpty() ? "" : plain(player.actionBarMessages.get(player.actionBarMessages.size() - 1));
    }
}
