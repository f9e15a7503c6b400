package com.melnotec.lost_journey;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyData;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class StartTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(lost_journey.MODID, path);
    }

    @Test
    void modLoadsAndItsCommandsAnswer() {
        TestGame game = new TestGame();
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("smith_seal")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("war_monk")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("fury")));
        assertTrue(BuiltInRegistries.ATTRIBUTE.containsKey(id("lifesteal")));
        assertNotNull(game.player.getAttribute(ModAttributes.LIFESTEAL));

        assertEquals(1, game.run("worlddifficulty set 5"));
        assertEquals(5, WorldDifficultyData.get(game.server.overworld()).getDifficultyLevel());
        assertFalse(game.player.chatMessages.isEmpty());
        game.server.stop();
    }
}
