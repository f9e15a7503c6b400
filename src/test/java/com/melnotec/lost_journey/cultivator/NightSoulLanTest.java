/*
 * Drives the night soul lan crop through a booted test game. Seeds are planted by using them on
 * farmland, and random ticking is turned up so the crop ripens. The block is then broken with the
 * player moved away so its drops can be counted, and the player walks back onto them so the worn
 * cultivator seal records the fruit as a new crop. The second test checks that dirt refuses the
 * seed and that an unripe crop drops only its seed. JUnit builds a fresh instance, and so a fresh
 * TestGame, for each test, and each server is stopped afterwards.
 */
package com.melnotec.lost_journey.cultivator;

import static com.melnotec.lost_journey.cultivator.CultivatorSealTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.CultivatorSeal;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NightSoulLanTest {
    private final TestGame game = new TestGame();
    /**
     * The soil block; the crop always grows in the block straight above it.
     */
    private final BlockPos farmland = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        // Stops this test's own server so its world and ticking do not carry on into the next
        // test.
        game.server.stop();
    }

    /**
     * Item entities in the block's box grown by one block on every side, which is where a broken
     * block leaves its drops.
     */
    private List<ItemEntity> dropsAt(BlockPos pos) {
        return game.player.level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(1));
    }

    @Test
    void seedsPlantedOnFarmlandGrowIntoFruitThatTheSealDiscovers() {
        // The seal made by the helper imported from CultivatorSealTest goes in the first custody
        // slot, so the pickup at the end has a seal to record the discovery in.
        curios(game).setEquippedCurio("custody", 0, seal(null, 0));
        game.player.level().setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), 3);
        // Two seeds in hand, so planting one leaves the count of 1 checked below.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.NIGHT_SOUL_LAN_SEEDS.get(), 2));
        assertTrue(game.player.useItemOn(InteractionHand.MAIN_HAND, farmland).consumesAction());
        BlockPos crop = farmland.above();
        assertSame(lost_journey.NIGHT_SOUL_LAN.get(), game.player.level().getBlockState(crop).getBlock());
        assertEquals(1, game.player.getMainHandItem().getCount());

        // 4096 random ticks per chunk section per tick equals the 4096 blocks of a section, so the
        // crop is picked about once a tick; the check below expects the top age of 7 after seven
        // ticks.
        game.server.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, game.server);
        game.tick(7);
        BlockState grown = game.player.level().getBlockState(crop);
        assertEquals(7, ((CropBlock) grown.getBlock()).getAge(grown));

        game.player.moveTo(100, 64, 100); // away, so the drops stay on the ground
        // A ripe crop is expected to leave exactly two item entities: one fruit and one seed.
        assertTrue(game.player.serverLevel().destroyBlockBy(game.player, crop));
        assertEquals(2, dropsAt(crop).size());
        assertTrue(dropsAt(crop).stream().anyMatch(e -> e.getItem().is(lost_journey.NIGHT_SOUL_LAN_FRUIT.get())));
        assertTrue(dropsAt(crop).stream().anyMatch(e -> e.getItem().is(lost_journey.NIGHT_SOUL_LAN_SEEDS.get())));

        // Standing in the middle of the crop block puts the player on the drops, and the twelve
        // ticks give the pickup and the seal's check time to run.
        game.player.moveTo(crop.getX() + 0.5, crop.getY(), crop.getZ() + 0.5);
        game.tick(12);
        assertTrue(said(game.player.chatMessages, "§a[耕种者] 发现新作物！耕种值: 1"));
        // The seal keeps the fruit's registry id, not the seed's, in its discovered-crop list.
        assertTrue(CultivatorSeal.getDiscoveredCrops(worn(game, "custody", 0)).contains("lost_journey:night_soul_lan_fruit"));
    }

    @Test
    void seedsNeedFarmlandAndAnUnripeCropGivesOnlyItsSeed() {
        // The same position is dirt first, so using the seed must fail and leave air above it.
        game.player.level().setBlock(farmland, Blocks.DIRT.defaultBlockState(), 3);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(lost_journey.NIGHT_SOUL_LAN_SEEDS.get()));
        assertFalse(game.player.useItemOn(InteractionHand.MAIN_HAND, farmland).consumesAction());
        assertTrue(game.player.level().getBlockState(farmland.above()).isAir());

        // With farmland the seed plants; the crop is broken at once, at its starting age, and must
        // give exactly one drop, the seed.
        game.player.level().setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), 3);
        game.player.useItemOn(InteractionHand.MAIN_HAND, farmland);
        game.player.moveTo(100, 64, 100);
        game.player.serverLevel().destroyBlockBy(game.player, farmland.above());
        List<ItemEntity> drops = dropsAt(farmland.above());
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(lost_journey.NIGHT_SOUL_LAN_SEEDS.get()));
    }
}
