/*
 * Checks the gourmet seal in a TestGame. Equipping it serves a feast of five distinct dishes, and
 * each one eaten is tracked through action bar messages. Finishing the feast adds deliciousness
 * and max health and starts a wall-clock cooldown, after which a new feast is served. When
 * awakened, the seal brings hunger and a strength level that grows with each item used. The Curios
 * handler, worn-stack and tag-copy helpers come from CultivatorSealTest.
 */
package com.melnotec.lost_journey.cultivator;

import static com.melnotec.lost_journey.cultivator.CultivatorSealTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.custody.GourmetSeal.GourmetSeal;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GourmetSealTest {
    private final TestGame game = new TestGame();

    @AfterEach
    void stop() {
        game.server.stop();
    }

    /**
     * A null argument equips a seal with no data; otherwise the given tag becomes its data. The
     * worn stack is returned after one tick.
     */
    private ItemStack wearGourmet(CompoundTag data) {
        ItemStack seal = new ItemStack(lost_journey.GOURMET_SEAL.get());
        if (data != null) seal.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        assertTrue(curios(game).setEquippedCurio("custody", 0, seal));
        game.tick(1);
        return worn(game, "custody", 0);
    }

    private void eat(String dishId) {
        // Holding two lets a drop to one show that the dish was taken, checked right after useItem
        // with no tick in between.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(dishId)), 2));
        game.player.useItem(InteractionHand.MAIN_HAND);
    }

    private String lastActionBar() {
        // Throws if no action bar message has been posted yet.
        return game.player.actionBarMessages.get(game.player.actionBarMessages.size() - 1).getString();
    }

    @Test
    void equippingServesAFeastAndEatingAllFiveDishesAddsDeliciousHealth() {
        ItemStack seal = wearGourmet(null);
        assertEquals("§e盛宴时刻！大餐已就绪，快去享用吧！", lastActionBar());
        List<String> dishes = GourmetSeal.getFeastDishIds(seal);
        assertEquals(5, dishes.size());
        assertEquals(5, dishes.stream().distinct().count());

        for (int n = 1; n <= 4; n++) {
            eat(dishes.get(n - 1));
            assertEquals("§a品尝了一道佳肴！（" + n + "/5）", lastActionBar());
            assertEquals(1, game.player.getMainHandItem().getCount());
            // Ends the current use so the next useItem starts afresh.
            game.player.stopUsingItem();
        }
        eat(dishes.get(0));
        // A dish already eaten is refused and its count stays at 2.
        assertEquals("§e这道菜已经吃过了！", lastActionBar());
        assertEquals(2, game.player.getMainHandItem().getCount());
        game.player.stopUsingItem();
        eat("minecraft:iron_ingot"); // not on the menu: nothing
        assertEquals(2, game.player.getMainHandItem().getCount());

        eat(dishes.get(4));
        assertEquals("§6大餐完成！获得1点美味值！（总美味值：1）", lastActionBar());
        assertTrue(GourmetSeal.isFeastComplete(seal));
        assertEquals(1, GourmetSeal.getDeliciousness(seal));
        // One point of deliciousness is expected to add 0.4 to the base 20 max health.
        assertEquals(20.4, game.player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertTrue(game.player.getCooldowns().isOnCooldown(lost_journey.GOURMET_SEAL.get()));
        // The end is stored in epoch milliseconds and lies more than 1,000,000 ms ahead.
        assertTrue(tag(seal).getLong("feast_cooldown_end") > System.currentTimeMillis() + 1_000_000);

        // once the (wall-clock) cooldown is over the seal serves a new feast by itself
        CompoundTag t = tag(seal);
        // Moving the end one millisecond into the past lets the next once-a-second check serve a
        // new feast.
        t.putLong("feast_cooldown_end", System.currentTimeMillis() - 1);
        seal.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        game.tick(20);
        assertEquals("§e盛宴时刻已刷新！新的大餐已准备好！", lastActionBar());
        assertFalse(GourmetSeal.isFeastComplete(seal));
        assertEquals(5, GourmetSeal.getFeastDishIds(seal).size());

        // taking the seal off takes the health with it; re-equipping keeps the unfinished feast
        List<String> menu = GourmetSeal.getFeastDishIds(seal);
        curios(game).setEquippedCurio("custody", 0, ItemStack.EMPTY);
        game.tick(1);
        assertEquals(20.0, game.player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        // Re-equipping with the saved tag restores both the health bonus and the same unfinished
        // menu.
        seal = wearGourmet(tag(seal));
        assertEquals(20.4, game.player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(menu, GourmetSeal.getFeastDishIds(seal));
    }

    @Test
    void awakenedSealBringsHungerAndStackingStrengthAfterEachUse() {
        CompoundTag data = new CompoundTag();
        data.putInt("seal_capacity", 1000);
        ItemStack seal = wearGourmet(data);
        game.tick(20);
        assertTrue(GourmetSeal.isAwakened(seal));
        assertTrue(game.player.hasEffect(MobEffects.HUNGER));

        for (int level = 0; level < 2; level++) {
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
            // A food level of 10 leaves the player hungry enough for the apple to be eaten.
            game.player.getFoodData().setFoodLevel(10);
            game.player.useItem(InteractionHand.MAIN_HAND);
            game.tick(40);
            // The amplifier equals the loop index, so each use raises strength by one level;
            // duration is expected near 240 ticks, within 40.
            assertEquals(level, game.player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
            assertEquals(240, game.player.getEffect(MobEffects.DAMAGE_BOOST).getDuration(), 40);
        }

        curios(game).setEquippedCurio("custody", 0, ItemStack.EMPTY);
        game.tick(1);
        // Taking the seal off removes the hunger effect.
        assertFalse(game.player.hasEffect(MobEffects.HUNGER));
    }
}
