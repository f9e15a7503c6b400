package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.library.effect.ModEffects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Paladin seal: holy power, holy shield, smite, dawn blessing. */
class PaladinTest {
    // J25, J26: undead the wearer kills give 1 holy power each (other kills none); a lethal hit spends it all as absorption
    // and the player lives; a hit that is not lethal keeps it
    @Test
    void undeadKillsChargeTheHolyShield() {
        TestGame g = new TestGame();
        g.run("time set noon"); // past the dawn blessing
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:paladin_seal");
        for (int i = 0; i < 3; i++) Kit.spawn(g, EntityType.ZOMBIE).hurt(g.player.damageSources().playerAttack(g.player), Float.MAX_VALUE);
        Kit.spawn(g, EntityType.PIG).hurt(g.player.damageSources().playerAttack(g.player), Float.MAX_VALUE);
        Kit.spawn(g, EntityType.SKELETON).hurt(g.player.damageSources().magic(), Float.MAX_VALUE);
        assertEquals(3, Kit.data(seal).getInt("holy_power"));

        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        g.player.hurt(g.player.damageSources().mobAttack(zombie), 4);
        assertEquals(3, Kit.data(seal).getInt("holy_power"));
        g.tick(20);
        g.player.hurt(g.player.damageSources().mobAttack(zombie), g.player.getHealth() + 1);
        assertEquals(0, Kit.data(seal).getInt("holy_power"));
        assertEquals(2.0F, g.player.getHealth(), 1e-4);
        assertTrue(g.player.isAlive());
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§e圣光庇护！消耗圣光转化为伤害吸收。"));
        assertNull(g.player.getEffect(MobEffects.REGENERATION));
    }

    // J1, J26, J27: at 1000 capacity the seal awakens; then the shield also gives regeneration II for 200 ticks, and hits
    // on undead deal 10% of the wearer's absorption more
    @Test
    void theAwakenedSealRegeneratesAndSmites() {
        TestGame g = new TestGame();
        g.run("time set noon");
        ItemStack seal = Kit.equip(g, "custody", 0, "lost_journey:paladin_seal");
        Kit.put(seal, "seal_capacity", 1000);
        Kit.put(seal, "holy_power", 30);
        g.tick(1);
        assertTrue(Kit.data(seal).getBoolean("paladin_awakened"));
        g.player.hurt(g.player.damageSources().magic(), 20);
        g.tick(2); // the seal's data change does not take the shield away
        assertEquals(10.0F, g.player.getAbsorptionAmount(), 1e-4);
        assertEquals(1, g.player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(198, g.player.getEffect(MobEffects.REGENERATION).getDuration());

        for (var type : new EntityType<?>[] {EntityType.ZOMBIE, EntityType.PIG}) {
            LivingEntity mob = (LivingEntity) type.create(g.server.overworld());
            g.server.overworld().addFreshEntity(mob);
            mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
            float before = mob.getHealth();
            mob.hurt(g.player.damageSources().playerAttack(g.player), 2);
            assertEquals(type == EntityType.ZOMBIE ? 3.0F : 2.0F, before - mob.getHealth(), 1e-3);
        }
    }

    // J28, J2: each morning the wearer gets knight protection for a day; each hit they deal takes 600 ticks off it, and
    // while it lasts hits taken do nothing; the admin finish awakens the seal
    @Test
    void dawnBlessingShieldsUntilSpentByAttacks() {
        TestGame g = new TestGame();
        Kit.equip(g, "custody", 0, "lost_journey:paladin_seal");
        var knight = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.KNIGHT_PROTECTION.get());
        g.tick(37);
        g.run("time set 23990");
        for (int t = 0; t < 40 && g.player.getEffect(knight) == null; t++) g.tick(1);
        assertTrue(g.player.getEffect(knight).getDuration() > 23990);
        int left = g.player.getEffect(knight).getDuration();
        LivingEntity zombie = Kit.spawn(g, EntityType.ZOMBIE);
        zombie.hurt(g.player.damageSources().playerAttack(g.player), 1);
        assertEquals(left - 600, g.player.getEffect(knight).getDuration());
        g.player.hurt(g.player.damageSources().mobAttack(zombie), 10);
        assertEquals(20.0F, g.player.getHealth());

        g.run("finishalltasks");
        assertTrue(Kit.texts(g.player.actionBarMessages).contains("§6[指令] 圣骑士封印觉醒已完成。"));
    }
}
