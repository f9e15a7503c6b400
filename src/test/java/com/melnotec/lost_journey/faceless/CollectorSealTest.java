/*
 * Checks the collector seal. Worn in custody it opens one creation slot that takes any curio
 * except a seal. It also turns the count of filled curio slots of each kind into attribute
 * bonuses, which its tooltip lists line by line. Five charge crystals or the finishalltasks
 * command awaken it, bringing two creation slots and doubled resonance.
 */
package com.melnotec.lost_journey.faceless;

import static com.melnotec.lost_journey.faceless.Kit.data;
import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.home.city.build.SealAmplificationHandler;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class CollectorSealTest {
    @Test
    void wornSealOpensACreationSlotForAnyNonSealCurio() {
        Kit k = new Kit();
        k.wear("custody", 0, "collector_seal");
        assertEquals(1, k.slots("creation"));
        // A mask in the creation slot acts as if worn; this one cuts max health from 20 to 14. A
        // seal is then refused, while an apple is taken.
        k.wear("creation", 0, Kit.mask("player_alpha"));
        assertEquals(14.0, k.value(Attributes.MAX_HEALTH), 1e-9);
        assertFalse(k.curios().setEquippedCurio("creation", 0, Kit.stack("faceless_seal")));
        k.wear("creation", 0, new ItemStack(Items.APPLE));
        k.takeOff("custody", 0);
        assertEquals(0, k.slots("creation"));
    }

    @Test
    void filledCurioSlotsResonateIntoAttributes() {
        Kit k = new Kit();
        SealAmplificationHandler.applyForLevel(k.player, 2); // the city's seal amplification: three custody slots
        ItemStack seal = k.wear("custody", 0, "collector_seal");
        k.wear("custody", 1, "faceless_seal");
        k.wear("custody", 2, "atoner_seal");
        k.wear("mask", 0, Kit.mask("nobody"));
        k.wear("sin_item", 0, "murder_dagger");
        k.game.tick(20);
        k.player.removeAllEffects(); // the atoner's weakness
        // Three filled custody slots at 2 attack each give 1 + 6. The sin item adds 1 armour
        // penetration, and the single mask adds 1% movement speed, 0.1 × 1.01.
        assertEquals(1 + 3 * 2, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1, k.value(ModAttributes.ARMOR_PENETRATION), 1e-9);
        assertEquals(0.1 * 1.01, k.value(Attributes.MOVEMENT_SPEED), 1e-9);
        // The seal writes the custody count it found, 3, into its own data.
        assertEquals(3, data(seal).getInt("stored_custody"));
        assertTrue(Kit.tooltip(seal).contains("  封印物   ×3 → 攻击 +6"), Kit.tooltip(seal).toString());
        assertTrue(Kit.tooltip(seal).contains("  面具     ×1 → 移速 +1% (非独立乘区)"));
        k.takeOff("custody", 0);
        // Without the seal every resonance bonus goes, leaving base attack 1 and speed 0.1.
        assertEquals(1, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(0.1, k.value(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void chargedSealAwakensWithTwoCreationSlotsAndDoubledResonance() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "collector_seal");
        k.charge(5);
        k.game.tick(20);
        assertTrue(data(seal).getBoolean("collector_awakened"));
        assertEquals(2, k.slots("creation"));
        // Awakened, the one filled custody slot gives 2 attack doubled to 4, so 5 in total.
        assertEquals(1 + 1 * 2 * 2, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void finishAllTasksAwakensOnce() {
        Kit k = new Kit();
        ItemStack seal = k.wear("custody", 0, "collector_seal");
        k.run("finishalltasks");
        assertEquals("[指令] 创造者封印觉醒已完成。", k.actionBar());
        assertEquals(1000, data(seal).getInt("seal_capacity"));
        assertEquals(2, k.slots("creation"));
        // The command gives the same state as charging: two creation slots and attack 5.
        assertEquals(5.0, k.value(Attributes.ATTACK_DAMAGE), 1e-9);
        int sent = k.player.actionBarMessages.size();
        k.run("finishalltasks");
        // A second run sends no new action bar message, so awakening happens only once.
        assertEquals(sent, k.player.actionBarMessages.size());
    }
}
