/*
 * Exercises the necromancer seal, its orbs and its staff on a fresh TestGame server per test, with
 * the clock set to 1000 first. The tests equip the seal in the Curios "custody" slot, put items in
 * the main hand, use them and tick the server. They then read the results back from four places:
 * the seal's custom data, the SPIRIT_POWER attribute, the last action-bar message and the mobs
 * near the player. The helpers wrap those recurring steps, and the server is stopped after each
 * test so no world state carries over.
 */
package com.melnotec.lost_journey.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.NecromancerSeal;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.OrbAffixHelper;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.lost_journey;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoItem;
import top.theillusivec4.curios.api.CuriosApi;

class NecromancerTest {
    TestGame game;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void boot() {
        game = new TestGame();
        player = game.player;
        level = game.server.overworld();
        game.run("time set 1000"); // past the morning that raises the world level
    }

    @AfterEach
    void stop() {
        game.server.stop();
    }

    /**
     * Only a positive proficiency is written before equipping, so wear(0) leaves the seal at its
     * own defaults. The single tick lets the equipped curio apply its attribute before the caller
     * reads spiritPower.
     */
    ItemStack wear(int proficiency) {
        ItemStack seal = new ItemStack(lost_journey.NECROMANCER_SEAL.get());
        if (proficiency > 0) NecromancerSeal.setProficiency(seal, proficiency);
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, seal);
        game.tick(1);
        return seal;
    }

    double spiritPower() {
        return player.getAttributeValue(ModAttributes.SPIRIT_POWER);
    }

    /**
     * Returns a copy of the custom-data tag, or of the empty one when the stack has none. Reading
     * it never changes the stack, and absent keys read back as 0 or false.
     */
    CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    ItemStack hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * Assumes at least one action-bar message has been sent, since get(size - 1) throws on an
     * empty list.
     */
    String actionBar() {
        return player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    ItemStack staff(StaffAffix... affixes) {
        ItemStack staff = new ItemStack(lost_journey.NECROMANCER_STAFF.get());
        for (StaffAffix a : affixes) OrbAffixHelper.addAffixToStaff(staff, a);
        return staff;
    }

    /**
     * Searches the player's block box grown by 4 on every side and keeps only mobs whose
     * persistent data holds the owner UUID key. Pigs and zombies placed by the tests themselves
     * are therefore never counted as minions.
     */
    List<Mob> minions() {
        return level.getEntitiesOfClass(Mob.class, new AABB(player.blockPosition()).inflate(4),
                m -> m.getPersistentData().hasUUID("lost_journey.necromancer_owner"));
    }

    @Test
    void theWornSealGivesSpiritPowerAndAwakensAt1000() {
        ItemStack seal = wear(0);
        CompoundTag tag = data(seal);
        // wear(0) never calls setProficiency, yet the proficiency key is present, so the seal
        // supplies it itself.
        assertEquals(0, tag.getInt("seal_capacity"));
        assertFalse(tag.getBoolean("necromancer_awakened"));
        assertTrue(tag.contains("necromancer_proficiency"));
        assertEquals(0, spiritPower());
        // Emptying the slot and ticking once removes the first seal's attribute before the second
        // seal is worn.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, ItemStack.EMPTY);
        game.tick(1);
        // 60 lies between the table steps at 50 and 100 checked in
        // spiritPowerFollowsTheProficiencyTable, so it yields 20.
        seal = wear(60);
        assertEquals(20, spiritPower());
        // 1000 capacity is the awakening point in the test name; the 20 ticks give the worn seal
        // time to register it.
        SealCapacityUtil.addCapacity(seal, 1000);
        game.tick(20);
        assertTrue(NecromancerSeal.isAwakened(seal));
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("custody", 0, ItemStack.EMPTY);
        game.tick(1);
        assertEquals(0, spiritPower(), "taken off, the power goes");
    }

    @Test
    void orbsAreRevealedThenSpentForProficiency() {
        ItemStack orb = hold(new ItemStack(lost_journey.NECROMANCER_ORB.get()));
        // The first use of an unrevealed orb only reveals its affix. The second use, with no seal
        // worn, leaves the orb in hand.
        player.useItem(InteractionHand.MAIN_HAND);
        StaffAffix affix = OrbAffixHelper.getOrbAffix(orb);
        assertEquals(1, affix.rarity, "a plain orb rolls a common affix");
        assertTrue(actionBar().startsWith("§d揭示词条："));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, orb.getCount(), "without the seal it is kept");

        ItemStack seal = wear(0);
        // With the seal worn, the same use consumes the orb and adds 2 proficiency.
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(orb.isEmpty());
        assertEquals("§6熟练度 +2（当前: 2）", actionBar());

        ItemStack big = hold(new ItemStack(lost_journey.REINFORCED_NECROMANCER_ORB.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(2, OrbAffixHelper.getOrbAffix(big).rarity, "a reinforced orb rolls a rare affix");
        // The reinforced orb is revealed first, then spent; 2 from the plain orb plus 5 from this
        // one gives 7.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(7, NecromancerSeal.getProficiency(seal));
    }

    @Test
    void spiritPowerFollowsTheProficiencyTable() {
        ItemStack seal = wear(0);
        // Each row is a starting proficiency, an orb kind (0 for plain, adding 2, otherwise
        // reinforced, adding 5) and the spirit power expected afterwards. The rows probe the step
        // edges after spending: 22+2=24 gives 0 while 23+2=25 gives 10, and 48+2=50 gives 20.
        // Likewise 98+2=100 gives 35, and 394+5=399 gives 60 while 395+5=400 gives 100.
        int[][] steps = {{22, 0, 0}, {23, 0, 10}, {47, 0, 10}, {48, 0, 20}, {98, 0, 35}, {195, 2, 60}, {394, 2, 60}, {395, 2, 100}};
        for (int[] s : steps) {
            NecromancerSeal.setProficiency(seal, s[0]);
            ItemStack orb = hold(new ItemStack(s[1] == 0 ? lost_journey.NECROMANCER_ORB.get() : lost_journey.REINFORCED_NECROMANCER_ORB.get()));
            // Presetting an affix skips the reveal step, so the single use below spends the orb
            // straight away.
            OrbAffixHelper.setOrbAffix(orb, StaffAffix.SPEED_BOOST);
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(s[2], spiritPower(), "proficiency " + NecromancerSeal.getProficiency(seal));
        }
    }

    @Test
    void theStaffRaisesAnArmyThatFightsOnlyWhatItsSummonerHits() {
        // Proficiency 50 is exactly the step worth 20 spirit power, which the army size below
        // depends on.
        wear(50);
        ItemStack staff = hold(staff(StaffAffix.SUMMON_ZOMBIES, StaffAffix.MINION_HEALTH_BONUS, StaffAffix.MINION_HEALTH_BONUS));
        player.useItem(InteractionHand.MAIN_HAND);
        List<Mob> army = minions();
        assertEquals(4 + 2, army.size(), "4 zombies and 2 more for 20 spirit power");
        assertEquals("§5亡者复苏§7：召唤了 §d6 §7只亡灵", actionBar());
        // A zombie's base 20 scaled by 1 + 0.25 + 0.25 + 0.18 gives 33.6.
        assertEquals(20 * (1 + 0.5 + 0.18), army.get(0).getMaxHealth(), 1e-4, "+25% per health affix, with world level 1's +18%");
        // Checks that using the staff triggered the GeckoLib "summon" controller's animation on
        // this stack's instance.
        assertEquals("召唤", ((GeoItem) staff.getItem()).getAnimatableInstanceCache().getManagerForId(GeoItem.getId(staff))
                .getAnimationControllers().get("summon").getTriggeredAnimation());
        game.tick(5);
        assertTrue(army.stream().allMatch(m -> m.getTarget() == null), "they leave the summoner alone");

        Pig pig = EntityType.PIG.create(level);
        pig.moveTo(3, 0, 0);
        level.addFreshEntity(pig);
        // Only a player attack on the pig, not the player's presence, should turn every minion
        // onto it within two ticks.
        pig.hurt(player.damageSources().playerAttack(player), 1);
        game.tick(2);
        assertTrue(army.stream().allMatch(m -> m.getTarget() == pig));
        // At 20 ticks a second, 800 ticks are the 40 seconds the minions last.
        game.tick(800);
        assertTrue(army.stream().allMatch(Mob::isRemoved), "gone after 40 s");
    }

    @Test
    void affixesStackAndTheStaffNeedsTheSeal() {
        hold(staff(StaffAffix.SUMMON_BARREL_ZOMBIE, StaffAffix.BARREL_ZOMBIE_BUFF, StaffAffix.BARREL_ZOMBIE_BUFF, StaffAffix.SPEED_BOOST));
        // Without a seal the staff summons nothing, so the same staff is used again once the seal
        // is worn.
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(minions().isEmpty());
        wear(0);
        player.useItem(InteractionHand.MAIN_HAND);
        List<Mob> army = minions();
        assertEquals(2, army.size());
        Mob barrel = army.get(0);
        // Two barrel-zombie buffs and world level 1 give 20 × 2.08 = 41.6 health and 3 × 1.38 =
        // 4.14 attack.
        assertEquals(20 * (1 + 0.9 + 0.18), barrel.getMaxHealth(), 1e-4);
        assertEquals(3 * (1 + 0.3 + 0.08), barrel.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-4);
        assertEquals(0, barrel.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // The speed-boost affix applies Speed I; one tick of slack allows for the effect counting
        // down.
        assertEquals(400, barrel.getEffect(MobEffects.MOVEMENT_SPEED).getDuration(), 1);
    }

    @Test
    void theAwakenedSealWeakensUndeadItStrikesUpToLevelTen() {
        ItemStack seal = wear(0);
        Mob zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(2, 0, 0);
        level.addFreshEntity(zombie);
        // A hit before the seal is awakened adds no weakness.
        zombie.hurt(player.damageSources().playerAttack(player), 0.5F);
        assertFalse(zombie.hasEffect(MobEffects.WEAKNESS), "not yet awakened");
        SealCapacityUtil.addCapacity(seal, 1000);
        game.tick(20);
        for (int i = 0; i < 12; i++) {
            // Clearing invulnerableTime lets every hit in the loop land, even though no ticks pass
            // between them.
            zombie.invulnerableTime = 0;
            zombie.hurt(player.damageSources().playerAttack(player), 0.5F);
            // The amplifier rises by one per hit, from 0 on the first hit to a cap of 9 (level
            // ten) from the tenth hit on.
            assertEquals(Math.min(i, 9), zombie.getEffect(MobEffects.WEAKNESS).getAmplifier());
        }
        Pig pig = EntityType.PIG.create(level);
        level.addFreshEntity(pig);
        pig.hurt(player.damageSources().playerAttack(player), 0.5F);
        assertFalse(pig.hasEffect(MobEffects.WEAKNESS), "only undead");
    }
}
