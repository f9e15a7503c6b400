/*
 * Exercises the cultivator seal inside a TestGame server. Each test equips a seal in the Curios
 * "custody" slot and ticks the game. It then checks the seal's custom data, the size of the "crop"
 * slot type, and player attributes or messages. The static helpers build seals and items carrying
 * custom data, copy a stack's data tag, and reach the player's Curios handler; GourmetSealTest
 * imports them statically as well. Worn seal data is changed by writing back a whole new
 * CustomData, because tag() hands out a copy.
 */
package com.melnotec.lost_journey.cultivator;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.CultivatorSeal;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.lost_journey;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class CultivatorSealTest {
    private final TestGame game = new TestGame();

    @AfterEach
    void stop() {
        // Runs after every test, whether it passed or failed, so each fresh TestGame's server is
        // shut down.
        game.server.stop();
    }

    /**
     * A null key leaves the seal with no custom data at all; otherwise the data holds only that
     * one int, e.g. seal("cultivation_value", 4) carries {cultivation_value:4}.
     */
    static ItemStack seal(String snbtKey, int value) {
        ItemStack seal = new ItemStack(lost_journey.CULTIVATOR_SEAL.get());
        if (snbtKey != null) {
            CompoundTag tag = new CompoundTag();
            tag.putInt(snbtKey, value);
            seal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return seal;
    }

    static ItemStack item(String id, int quality) {
        // An unknown id resolves to air, so the next assertion fails the test with the id as its
        // message.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
        assertFalse(stack.isEmpty(), id);
        // A quality of 0 or less writes no data, so quality 0 and an untagged stack are the same
        // case.
        if (quality > 0) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("quality", quality);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    static CompoundTag tag(ItemStack stack) {
        // The copy is detached from the stack; edits reach the seal only when passed back through
        // set.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    static ICuriosItemHandler curios(TestGame game) {
        // orElseThrow fails the test if the player has no Curios inventory.
        return CuriosApi.getCuriosInventory(game.player).orElseThrow();
    }

    static int cropSlots(TestGame game) {
        // The current size of the "crop" slot type; 0 means no crop slot is open.
        return curios(game).getStacksHandler("crop").orElseThrow().getSlots();
    }

    static ItemStack worn(TestGame game, String slot, int index) {
        // Tests fetch the worn stack this way rather than keeping the stack they handed to
        // setEquippedCurio.
        return curios(game).getStacksHandler(slot).orElseThrow().getStacks().getStackInSlot(index);
    }

    static boolean said(java.util.List<Component> messages, String text) {
        // Compares plain text with formatting codes included, so the expected string must match
        // exactly.
        return messages.stream().anyMatch(c -> c.getString().equals(text));
    }

    private void pickUp(ItemStack stack) {
        // The stack is dropped at the player's own position, and the single tick lets the pickup
        // happen before the method returns.
        ItemEntity item = new ItemEntity(game.player.level(), game.player.getX(), game.player.getY(), game.player.getZ(), stack);
        game.player.level().addFreshEntity(item);
        game.tick(1);
    }

    @Test
    void pickingUpANewCropRecordsItAndOpensCropSlots() {
        assertTrue(curios(game).setEquippedCurio("custody", 0, seal(null, 0)));
        game.tick(1);
        // A seal with no data opens no crop slot.
        assertEquals(0, cropSlots(game));

        // The first new crop raises the value from 0 to 1, which opens one slot.
        pickUp(new ItemStack(Items.APPLE));
        ItemStack seal = worn(game, "custody", 0);
        assertTrue(said(game.player.chatMessages, "§a[耕种者] 发现新作物！耕种值: 1"));
        assertEquals(1, CultivatorSeal.getCultivationValue(seal));
        assertEquals(1, cropSlots(game));

        // the same crop again, and an item that is no crop, change nothing
        game.player.chatMessages.clear();
        pickUp(new ItemStack(Items.APPLE));
        pickUp(new ItemStack(Items.IRON_INGOT));
        // An empty chat shows that both the repeat crop and the non-crop were ignored.
        assertTrue(game.player.chatMessages.isEmpty());
        assertEquals(java.util.Set.of("minecraft:apple"), CultivatorSeal.getDiscoveredCrops(seal));
        assertEquals(1, tag(seal).getInt("cultivation_value"));
    }

    @Test
    void cropSlotsFollowTheMilestonesAndLeaveWithTheSeal() {
        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", 4));
        game.tick(1);
        assertEquals(1, cropSlots(game));
        ItemStack seal = worn(game, "custody", 0);
        // Pairs of cultivation value and expected slot count. For example, 14 gives 3 slots but 15
        // gives 4, and 40 and 400 both give 7, so 7 is the cap.
        int[][] valueToSlots = {{0, 0}, {5, 2}, {14, 3}, {15, 4}, {29, 5}, {30, 6}, {40, 7}, {400, 7}};
        for (int[] v : valueToSlots) {
            // a data change of the worn seal posts CurioChangeEvent, which recounts the slots
            CompoundTag t = tag(seal);
            t.putInt("cultivation_value", v[0]);
            seal.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
            game.tick(2); // fewer slots show on the next tick, as Curios resizes lazily
            assertEquals(v[1], cropSlots(game), "value " + v[0]);
        }
        assertTrue(curios(game).setEquippedCurio("custody", 0, ItemStack.EMPTY));
        game.tick(2);
        // With the seal gone, every crop slot closes.
        assertEquals(0, cropSlots(game));
    }

    @Test
    void aCropInABonusSlotStaysWornAndWorkingAcrossRelogAndRespawn() {
        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", 5));
        game.tick(1);
        // Index 1 exists only because a value of 5 opens two crop slots.
        assertTrue(curios(game).setEquippedCurio("crop", 1, item("minecraft:pumpkin", 2)));
        game.run("relog 5");
        game.tick(20); // the pumpkin's attack is checked once a second
        assertEquals(Items.PUMPKIN, worn(game, "crop", 1).getItem());
        // With the quality-2 pumpkin worn, attack damage is expected to total exactly 10.0.
        assertEquals(10.0, game.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        game.server.getPlayerList().respawn(game.player, false);
        game.tick(2);
        assertEquals(Items.PUMPKIN, worn(game, "crop", 1).getItem());
    }

    @Test
    void fullCapacityAwakensTheSealAndAboveFiftyRaisesDamageTaken() {
        CompoundTag t = new CompoundTag();
        t.putInt("seal_capacity", 1000);
        t.putInt("cultivation_value", 31);
        ItemStack seal = new ItemStack(lost_journey.CULTIVATOR_SEAL.get());
        seal.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        curios(game).setEquippedCurio("custody", 0, seal);
        game.tick(2);
        seal = worn(game, "custody", 0);
        assertTrue(CultivatorSeal.isAwakened(seal));
        // A capacity of 1000 awakens the seal, which stores an extra 20. The reported value
        // becomes 31 + 20 = 51, which is above 50 and doubles the damage-taken multiplier.
        assertEquals(20, tag(seal).getInt("awakened_extra"));
        assertEquals(51, CultivatorSeal.getCultivationValue(seal));
        assertEquals(7, cropSlots(game));
        assertEquals(2.0, game.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER), 1e-9);

        // exactly 50 is not above 50
        t = tag(seal);
        // The stored 30 plus the awakened extra of 20 is exactly 50.
        t.putInt("cultivation_value", 30);
        seal.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        // Unequipping and then re-equipping around the data change makes the multiplier be worked
        // out again from the new value.
        curios(game).setEquippedCurio("custody", 0, ItemStack.EMPTY);
        game.tick(1);
        curios(game).setEquippedCurio("custody", 0, seal);
        game.tick(1);
        assertEquals(1.0, game.player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER), 1e-9);
    }

    @Test
    void finishAllTasksAwakensTheWornSealsAndIsSilentWithoutOne() {
        game.run("finishalltasks");
        // With no seal worn, the command posts nothing to the action bar.
        assertTrue(game.player.actionBarMessages.isEmpty());

        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", 3));
        game.tick(1);
        game.run("finishalltasks");
        ItemStack seal = worn(game, "custody", 0);
        assertTrue(said(game.player.actionBarMessages, "§6[指令] 耕种者封印觉醒已完成。"));
        assertTrue(CultivatorSeal.isAwakened(seal));
        assertEquals(1000, tag(seal).getInt("seal_capacity"));
        // The stored 3 plus the awakened extra of 20 gives 23. That lies between 15 and 29 in the
        // milestone table, hence 5 slots.
        assertEquals(23, CultivatorSeal.getCultivationValue(seal));
        assertEquals(5, cropSlots(game));

        // Swapping in a gourmet seal shows the same command awakens that seal through its own
        // flag.
        curios(game).setEquippedCurio("custody", 0, new ItemStack(lost_journey.GOURMET_SEAL.get()));
        game.tick(1);
        game.run("finishalltasks");
        assertTrue(said(game.player.actionBarMessages, "§6[指令] 美食家封印觉醒已完成。"));
        assertTrue(tag(worn(game, "custody", 0)).getBoolean("gourmet_awakened"));
    }

    @Test
    void aWornRicePanicleLocksTheSealAndLeavesWithIt() {
        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", 1));
        game.tick(1);
        assertTrue(curios(game).setEquippedCurio("crop", 0, item("kaleidoscope_cookery:rice_panicle", 0)));
        game.tick(1);
        // While a rice panicle is worn, the ordinary unequip is refused and a warning is posted.
        assertFalse(curios(game).setEquippedCurio("custody", 0, ItemStack.EMPTY));
        assertTrue(said(game.player.actionBarMessages, "§c请先取下稻穗饰品再卸下耕种者封印！"));
        assertFalse(worn(game, "custody", 0).isEmpty());

        // forced out (no canUnequip): the panicle goes back to the inventory, or to the ground when it is full
        for (int i = 0; i < game.player.getInventory().items.size(); i++) {
            game.player.getInventory().items.set(i, new ItemStack(Items.IRON_INGOT, 64));
        }
        curios(game).getStacksHandler("custody").orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
        game.tick(2);
        assertTrue(worn(game, "crop", 0).isEmpty());
        assertEquals(0, cropSlots(game));
        // The dropped panicle is looked for among item entities within 2 blocks of the player,
        // matched by id path.
        assertTrue(game.player.level().getEntitiesOfClass(ItemEntity.class, game.player.getBoundingBox().inflate(2))
                .stream().anyMatch(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath().equals("rice_panicle")));
    }

    @Test
    void aWornRicePanicleAddsCultivationValueByQuality() {
        curios(game).setEquippedCurio("custody", 0, seal("cultivation_value", 2));
        game.tick(1);
        // Value added per quality 0 to 3. For example, quality 3 gives 2 + 14 = 16, which the
        // table maps to 4 slots.
        int[] bonus = {0, 3, 6, 14};
        for (int q = 0; q <= 3; q++) {
            curios(game).getStacksHandler("crop").orElseThrow().getStacks().setStackInSlot(0, item("kaleidoscope_cookery:rice_panicle", q));
            game.tick(1);
            assertEquals(2 + bonus[q], CultivatorSeal.getCultivationValue(worn(game, "custody", 0)), "quality " + q);
        }
        assertEquals(4, cropSlots(game));
        // Removing the panicle drops the value back to the stored 2, leaving 1 slot.
        curios(game).getStacksHandler("crop").orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
        game.tick(2);
        assertEquals(2, CultivatorSeal.getCultivationValue(worn(game, "custody", 0)));
        assertEquals(1, cropSlots(game));
    }
}
