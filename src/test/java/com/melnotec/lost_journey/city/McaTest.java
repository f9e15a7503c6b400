/*
 * Tests the villager-trait integration with the MCA mod in a live TestGame. It checks that trait
 * data is attached when MCA villagers join the level. It checks that the animal-lover and drunkard
 * behaviours raise a villager's wealth and start a cooldown. It checks that the C key pays whole
 * units of wealth to the player as copper coins. Entities are spawned by registry id at y 64, game
 * ticks run the AI, and TraitDataCapability supplies the trait and wealth that the asserts read.
 */
package com.melnotec.lost_journey.city;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.home.mca.villager.ITraitData;
import com.melnotec.lost_journey.home.mca.villager.MCAIntegration;
import com.melnotec.lost_journey.home.mca.villager.Trait;
import com.melnotec.lost_journey.home.mca.villager.TraitDataCapability;
import com.melnotec.lost_journey.library.effect.ModEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class McaTest {
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        Minecraft.getInstance().setScreen(null);
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    <T extends net.minecraft.world.entity.Entity> T spawn(String id, double x, double z) {
        // Looks the type up by namespaced id and creates it in the overworld. The cast is
        // unchecked, so with erasure a wrong T fails only where the caller uses the result. A
        // false from addFreshEntity fails the test.
        @SuppressWarnings("unchecked")
        T e = (T) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)).create(level);
        e.moveTo(x, 64, z);
        assertTrue(level.addFreshEntity(e));
        return e;
    }

    /**
     * Overwrites whatever trait was rolled on join and returns the same data object, so later
     * wealth reads see the behaviour's effect.
     */
    ITraitData traitOf(Mob villager, Trait trait) {
        ITraitData data = TraitDataCapability.get(villager);
        data.setTrait(trait);
        return data;
    }

    @Test
    void mcaVillagersGetATraitWhenTheyJoin() {
        Mob male = spawn("mca:male_villager", 0, 0);
        Mob female = spawn("mca:female_villager", 2, 0);
        Mob plain = spawn("minecraft:villager", 4, 0);
        for (Mob v : new Mob[] {male, female}) {
            ITraitData data = TraitDataCapability.get(v);
            assertNotNull(data);
            // A newly joined MCA villager starts at zero wealth with some trait; which trait is
            // not checked.
            assertEquals(0f, data.getWealth());
            assertNotNull(data.getTrait());
        }
        // A vanilla villager gets no trait data at all.
        assertFalse(TraitDataCapability.has(plain));
        // a villager that already has its trait keeps it when it joins again
        traitOf(male, Trait.DRUNKARD).setWealth(3);
        // Adding the same villager again must neither reroll the DRUNKARD trait nor reset the
        // wealth of 3 set on the line before.
        level.addFreshEntity(male);
        assertEquals(Trait.DRUNKARD, TraitDataCapability.get(male).getTrait());
        assertEquals(3f, TraitDataCapability.get(male).getWealth());
    }

    @Test
    void withoutMcaLoadedNoTraitIsGiven() {
        // what the loader lists: the fixed mods, this mod and -Dstandin.mods
        var all = new java.util.LinkedHashSet<>(java.util.List.of("minecraft", "neoforge", "curios", "geckolib", "jade", "lost_journey"));
        // The system property must be set as comma-separated mod ids, or split would be called on
        // null.
        all.addAll(java.util.List.of(System.getProperty("standin.mods").split(",")));
        var withoutMca = new java.util.LinkedHashSet<>(all);
        withoutMca.remove("mca");
        // Every listed id except mca is marked loaded. The full set is restored in the finally
        // block, even when the assert fails, so MCA is listed again afterwards.
        ModList.get().setLoaded(withoutMca);
        try {
            assertFalse(TraitDataCapability.has(spawn("mca:male_villager", 0, 0)));
        } finally {
            ModList.get().setLoaded(all);
        }
    }

    @Test
    void theAnimalLoverHugsAnAnimalForItsWorth() {
        Mob villager = spawn("mca:female_villager", 0, 0);
        ITraitData data = traitOf(villager, Trait.ANIMAL_LOVER);
        LivingEntity cow = spawn("minecraft:cow", 8, 0);
        // After 20 ticks a hug has begun, which shows as a remaining cooldown above zero.
        game.tick(20); // sees the cow and walks to it
        assertTrue(MCAIntegration.getRemainingCooldown(villager) > 0);
        game.tick(60);
        // Sixty more ticks finish the hug: wealth is 2, the villager is within 5 blocks of the cow
        // (squared distance 25), and over 80 ticks of cooldown remain.
        assertEquals(2f, data.getWealth());
        assertTrue(villager.distanceToSqr(cow) <= 25, "walked up to the cow");
        assertTrue(MCAIntegration.getRemainingCooldown(villager) > 80);
        // nothing else is hugged until the cooldown has run down
        spawn("minecraft:wolf", 2, 2);
        game.tick(200);
        assertEquals(2f, data.getWealth());
    }

    @Test
    void theAnimalLoverSkipsAnimalsInMentalDiscomfortAndUnlistedMobs() {
        Mob villager = spawn("mca:male_villager", 0, 0);
        ITraitData data = traitOf(villager, Trait.ANIMAL_LOVER);
        LivingEntity cow = spawn("minecraft:cow", 2, 0);
        // 24000 ticks keeps the cow under the effect for the whole run. With a zombie also nearby,
        // 100 ticks must give no wealth at all.
        cow.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.MENTAL_DISCOMFORT, 24000));
        spawn("minecraft:zombie", 0, 2);
        game.tick(100);
        assertEquals(0f, data.getWealth());
    }

    @Test
    void theDrunkardDrinksTheNearestWineFromAFrame() {
        Mob villager = spawn("mca:male_villager", 0, 0);
        ITraitData data = traitOf(villager, Trait.DRUNKARD);
        // Three frames are placed: a honey bottle 6 blocks east, a potion 10 blocks west, and
        // bread about 1.4 blocks away.
        ItemFrame near = spawn("minecraft:item_frame", 6, 0);
        near.setItem(new ItemStack(Items.HONEY_BOTTLE));
        ItemFrame far = spawn("minecraft:item_frame", -10, 0);
        far.setItem(new ItemStack(Items.POTION));
        ItemFrame bread = spawn("minecraft:item_frame", 1, 1);
        bread.setItem(new ItemStack(Items.BREAD));
        game.tick(100);
        // Only the honey-bottle frame is emptied, adding 5 wealth. The farther potion is left
        // alone, and so is the bread, which is closest but never taken.
        assertTrue(near.getItem().isEmpty());
        assertEquals(5f, data.getWealth());
        assertFalse(far.getItem().isEmpty());
        assertFalse(bread.getItem().isEmpty());
        assertTrue(MCAIntegration.getRemainingCooldown(villager) > 50);
    }

    /**
     * Adds up stack counts over every inventory slot that holds the given item.
     */
    int coins(Item coin) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(coin)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void cPaysTheWholeWealthInCopperCoinsWithinReach() {
        Mob villager = spawn("mca:female_villager", 2, 0);
        ITraitData data = TraitDataCapability.get(villager);
        data.setWealth(3.7f);
        player.teleportTo(level, 0, 64, 0, 0, 0);
        Item coin = BuiltInRegistries.ITEM.get(ResourceLocation.parse("shipping_box:copper_creeper_coin"));
        Minecraft mc = Minecraft.getInstance();
        // The C handler acts on the entity under the crosshair, which is set directly here.
        mc.crosshairPickEntity = villager;
        mc.pressKey(GLFW.GLFW_KEY_C);
        // Wealth of 3.7 pays 3 coins and leaves 0.7, so only whole units are paid. The second
        // press, at 0.7, pays nothing.
        assertEquals(3, coins(coin));
        assertEquals(0.7f, data.getWealth(), 1e-4);
        mc.pressKey(GLFW.GLFW_KEY_C); // less than one whole wealth pays nothing
        assertEquals(3, coins(coin));

        data.setWealth(5);
        // At 7 blocks from the player the villager is out of reach, so wealth stays at 5.
        villager.moveTo(9, 64, 0); // out of reach
        mc.pressKey(GLFW.GLFW_KEY_C);
        assertEquals(5f, data.getWealth());
        Mob plain = spawn("minecraft:villager", 1, 0);
        mc.crosshairPickEntity = plain;
        // A vanilla villager has no trait data, so the coin count stays at 3.
        mc.pressKey(GLFW.GLFW_KEY_C);
        assertEquals(3, coins(coin));
        // Cleared so the shared client does not keep targeting this entity.
        mc.crosshairPickEntity = null;
    }

    @Test
    void coinsAFullInventoryCannotTakeDropAtThePlayer() {
        Mob villager = spawn("mca:female_villager", 2, 0);
        TraitDataCapability.get(villager).setWealth(70);
        player.teleportTo(level, 0, 64, 0, 0, 0);
        // All 36 main inventory slots hold full obsidian stacks, so no coin can be stored.
        for (int i = 0; i < 36; i++) player.getInventory().items.set(i, new ItemStack(Items.OBSIDIAN, 64));
        Minecraft.getInstance().crosshairPickEntity = villager;
        Minecraft.getInstance().pressKey(GLFW.GLFW_KEY_C);
        Minecraft.getInstance().crosshairPickEntity = null;
        // Item entities are searched for within one block around the player's box. They must add
        // up to all 70 coins, and the villager's wealth must drop to 0.
        var drops = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, player.getBoundingBox().inflate(1), e -> true);
        assertEquals(70, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());
        assertEquals(0f, TraitDataCapability.get(villager).getWealth());
    }
}
