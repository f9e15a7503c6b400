/*
 * Tests the Commander seal by equipping it in curio slot "custody" 0 through Kit and writing its
 * war_adaptation counter straight into the stack's custom data. The helper raid starts the
 * registered lost_journey:illager_raid at the player's block, and glowing reads a mob's remaining
 * glowing time. The first test ticks that raid while killing its tagged raiders, and the second
 * checks what its start does to the wearer and to mobs near and far. The last test awakens the
 * seal with the admin command and compares hits on an illager and a zombie. The two tests that
 * start a raid stop the server when they end.
 */
package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.raid.Raid;
import com.melnotec.lost_journey.raid.RaidManager;
import com.melnotec.lost_journey.raid.Raiddata;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Commander seal: war adaptation, raid start, glowing upkeep, rout. */
class CommanderTest {
    /**
     * The raid type comes from the server's Raiddata registry, and registryOrThrow throws if that
     * registry is not present.
     */
    static Raid raid(TestGame g) {
        Raiddata type = g.server.registryAccess().registryOrThrow(Raiddata.REGISTRY_KEY).get(ResourceLocation.parse("lost_journey:illager_raid"));
        return RaidManager.startRaid(g.server.overworld(), g.player.blockPosition(), type, false);
    }

    /**
     * Returns 0 rather than null when the mob has no glowing effect, so "does not glow" is
     * asserted as a plain 0.
     */
    static int glowing(LivingEntity e) {
        MobEffectInstance glow = e.getEffect(MobEffects.GLOWING);
        return glow == null ? 0 : glow.getDuration();
    }

    // J21: a raid won with the seal worn nearby adds 1 war adaptation; armor penetration is 5 + adaptation/4 while worn
    @Test
    void aWonRaidAddsWarAdaptation() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:commander_seal");
        // With no adaptation stored, armor penetration is the base 5 alone (5 + 0/4).
        assertEquals(5.0, g.player.getAttributeValue(ModAttributes.ARMOR_PENETRATION));
        Kit.put(seal, "war_adaptation", 7);
        Raid raid = raid(g);
        // The loop gives up after 3000 ticks, and the assertion after it then fails instead of
        // hanging.
        for (int t = 0; t < 3000 && !raid.isFinished(); t++) {
            g.tick(1);
            // Raiders are gathered into a list first and hurt afterwards, so the world's entity
            // iteration finishes before any of them die.
            List<Mob> raiders = new ArrayList<>();
            for (Entity e : g.server.overworld().getAllEntities()) if (e instanceof Mob m && m.isAlive() && m.getPersistentData().contains("lost_journey.raid_id")) raiders.add(m);
            raiders.forEach(m -> m.hurt(g.player.damageSources().playerAttack(g.player), Float.MAX_VALUE));
        }
        assertTrue(raid.isFinished());
        // Adaptation 7 becomes 8, and penetration is 5 + 8/4 = 7 while the seal is worn.
        assertEquals(8, Kit.data(seal).getInt("war_adaptation"));
        assertEquals(7.0, g.player.getAttributeValue(ModAttributes.ARMOR_PENETRATION));
        Kit.unequip(g, "custody", 0);
        assertEquals(0.0, g.player.getAttributeValue(ModAttributes.ARMOR_PENETRATION));
        g.server.stop();
    }

    // J22, J23: at a raid's start the wearer gets 4 x adaptation absorption and illagers glow; raiders joining within 128
    // blocks of the raid glow, farther ones do not; a fading glow is renewed within 40 ticks
    @Test
    void raidStartShieldsTheWearerAndKeepsRaidersGlowing() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:commander_seal");
        Kit.put(seal, "war_adaptation", 5);
        LivingEntity early = Kit.spawn(g, EntityType.PILLAGER);
        raid(g);
        // Adaptation 5 gives 4 x 5 = 20 absorption at the raid's start.
        assertEquals(20.0F, g.player.getAbsorptionAmount());
        assertEquals(6000, glowing(early));

        LivingEntity near = Kit.spawn(g, EntityType.VINDICATOR);
        assertEquals(6000, glowing(near));
        LivingEntity far = EntityType.VINDICATOR.create(g.server.overworld());
        // 300 blocks east of the player is past the 128-block reach, so this vindicator should get
        // no glow.
        far.moveTo(g.player.getX() + 300, g.player.getY(), g.player.getZ());
        g.server.overworld().addFreshEntity(far);
        assertEquals(0, glowing(far));

        near.removeEffect(MobEffects.GLOWING);
        // A 50-tick glow would be down to 10 after 40 ticks, so any value over 5900 means the
        // upkeep renewed it.
        near.addEffect(new MobEffectInstance(MobEffects.GLOWING, 50, 0));
        g.tick(40);
        assertTrue(glowing(near) > 5900);
        g.server.stop();
    }

    // J24, J2: the admin finish awakens the seal (adaptation at least 20); awakened, hitting an illager gives it heavy
    // injury IV for 200 ticks, other mobs are spared
    @Test
    void theAwakenedSealRoutsIllagers() {
        TestGame g = new TestGame();
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:commander_seal");
        var injury = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.HEAVY_INJURY.get());
        LivingEntity pillager = Kit.spawn(g, EntityType.PILLAGER);
        // This hit lands before awakening, so the pillager must stay free of heavy injury.
        pillager.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertNull(pillager.getEffect(injury));
        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[指令] 指挥官封印觉醒已完成。"));
        assertEquals(20, Kit.data(seal).getInt("war_adaptation"));
        LivingEntity other = Kit.spawn(g, EntityType.PILLAGER), zombie = Kit.spawn(g, EntityType.ZOMBIE);
        other.hurt(g.player.damageSources().playerAttack(g.player), 1);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        // Amplifier 3 is level IV of heavy injury.
        assertEquals(3, other.getEffect(injury).getAmplifier());
        assertEquals(200, other.getEffect(injury).getDuration());
        assertNull(zombie.getEffect(injury));
    }
}
