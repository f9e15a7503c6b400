/*
 * Applies raid tactic effects to mobs and players. applyTacticOnSpawn runs once per spawned raider
 * and switches on the tactic to add attribute modifiers or potion effects to that mob.
 * applyTacticOnWaveStart runs once per wave: it can blind nearby players or create one boosted
 * ravager, which it hands back to the caller. Each attribute change uses a fixed modifier id and
 * removes any old modifier with that id first, so applying a tactic twice to the same mob replaces
 * its bonus instead of stacking it.
 */
package com.melnotec.lost_journey.raid;

import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyData;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.raid.mobs.other.ModEntities;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.phys.AABB;

public class RaidTactics {

    /**
     * Each modifier has its own fixed id so that the remove-then-add steps below only touch this
     * class's own bonus and never another source's modifier.
     */
    private static final ResourceLocation STEEL_ARRAY_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "steel_array_armor");
    private static final ResourceLocation GOLEM_SLAYER_ATTACK_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "golem_slayer_attack");
    private static final ResourceLocation ALL_OR_NOTHING_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "aon_health");
    private static final ResourceLocation ALL_OR_NOTHING_ATTACK_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "aon_attack");
    private static final ResourceLocation WAR_BEAST_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("lost_journey", "war_beast_health");

    /**
     * The effect holder is built once, when the class loads, by calling get() on the mod's effect,
     * so the effect must already be registered by the time this class is first used.
     */
    private static final Holder<MobEffect> DOOMSDAY_HOLDER = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.DOOMSDAY.get());

    /**
     * Adds the per-mob part of a tactic. MIST_RAID, WAR_BEAST and DEFAULT reach the default branch
     * and change nothing here, because they only act at wave start.
     */
    public static void applyTacticOnSpawn(LivingEntity entity, Raiddata.RaidTactic tactic, ServerLevel level,
                                          BlockPos center, BlockPos villageCenter, int difficultyLevel) {
        switch (tactic) {
            case STEEL_ARRAY:
                applySteelArray(entity, difficultyLevel);
                break;
            case GOLEM_SLAYER:
                applyGolemSlayer(entity, level);
                break;
            case BLITZKRIEG:
                // Speed amplifier 1 (Speed II) for 24000 ticks, which is 20 minutes at 20 ticks
                // per second, so in practice it lasts the whole raid.
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 24000, 1, false, true, true));
                break;
            case ALL_OR_NOTHING:
                applyAllOrNothing(entity, level);
                break;
            default:
                break;
        }
    }

    /**
     * Holds two mutable totals that both start at zero; it is passed into applyTacticOnWaveSpawn
     * for the caller to fill.
     */
    public static class HealthAccumulator {
        public double maxHealth = 0;
        public double remainingHealth = 0;
    }

    @Nullable
    public static LivingEntity applyTacticOnWaveStart(Raiddata.RaidTactic tactic, ServerLevel level,
                                                       BlockPos center, BlockPos spawnCenter, int difficultyLevel) {
        switch (tactic) {
            case MIST_RAID:
                // A box around one block grown by 96 on every side gives a cube 193 blocks wide,
                // centred on the raid.
                AABB box = new AABB(center).inflate(96.0);
                List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, box,
                        p -> !p.isCreative() && !p.isSpectator());
                for (ServerPlayer player : players) {
                    // Blindness for 300 ticks, which is 15 seconds.
                    player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 300, 0, false, true, true));
                }
                break;
            case WAR_BEAST:
                Ravager ravager = EntityType.RAVAGER.create(level);
                if (ravager != null) {
                    // Adding 0.5 on X and Z puts the ravager at the centre of the block instead of
                    // on its corner.
                    ravager.setPos(spawnCenter.getX() + 0.5, spawnCenter.getY(), spawnCenter.getZ() + 0.5);
                    // The boost is applied before addFreshEntity, so the ravager joins the world
                    // with full boosted health.
                    applyWarBeast(ravager);
                    level.addFreshEntity(ravager);
                    return ravager;
                }
                break;
            default:
                break;
        }
        return null;
    }

    public static void applyTacticOnWaveSpawn(Raiddata.RaidTactic tactic, ServerLevel level, BlockPos center,
                                              Raiddata.Wave wave, Raiddata raidType, BlockPos villageCenter,
                                              int difficultyLevel, Set<LivingEntity> aliveMobs,
                                              HealthAccumulator healthAccumulator) {
        // 此处不做任何处理
    }

    private static void applySteelArray(LivingEntity entity, int difficultyLevel) {
        // Each difficulty step adds 0.2 armor on top of a base of 1: difficulty 10 gives 1 +
        // 10/5.0 = 3.0 armor, and difficulty 0 still gives 1.0.
        double bonus = 1.0 + (difficultyLevel / 5.0);
        AttributeInstance attr = entity.getAttribute(Attributes.ARMOR);
        if (attr != null) {
            attr.removeModifier(STEEL_ARRAY_ARMOR_ID);
            attr.addPermanentModifier(new AttributeModifier(STEEL_ARRAY_ARMOR_ID, bonus,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void applyGolemSlayer(LivingEntity entity, ServerLevel level) {
        // Only the golem destroyer mob gets this tactic; every other mob type returns at once
        // unchanged.
        if (entity.getType() != ModEntities.GOLEM_DESTROYER.get()) return;
        int worldLevel = WorldDifficultyData.get(level).getDifficultyLevel();
        // This uses the world's difficulty, not the raid's difficultyLevel. At world level 5 the
        // bonus is 2.0 + 5 × 0.4 = 4.0 added attack damage.
        double attackBonus = 2.0 + worldLevel * 0.4;
        AttributeInstance attr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr != null) {
            attr.removeModifier(GOLEM_SLAYER_ATTACK_ID);
            attr.addPermanentModifier(new AttributeModifier(GOLEM_SLAYER_ATTACK_ID, attackBonus,
                    AttributeModifier.Operation.ADD_VALUE));
        }
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 48000, 0, false, true, true));
    }

    private static void applyAllOrNothing(LivingEntity entity, ServerLevel level) {
        // 血量 +250%
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(ALL_OR_NOTHING_HEALTH_ID);
            // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + 2.5, so a mob with 20 max
            // health ends up with 70.
            healthAttr.addPermanentModifier(new AttributeModifier(ALL_OR_NOTHING_HEALTH_ID, 2.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // 攻击力 +25% (乘法)
        AttributeInstance attackAttr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            attackAttr.removeModifier(ALL_OR_NOTHING_ATTACK_ID);
            // This also multiplies the total, so 4 attack damage becomes 4 × 1.25 = 5.
            attackAttr.addPermanentModifier(new AttributeModifier(ALL_OR_NOTHING_ATTACK_ID, 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // 设置血量为上限
        entity.setHealth(entity.getMaxHealth());
        // Both effects last 600 ticks (30 seconds), so the mob is faster for exactly as long as
        // the doomsday effect runs.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0, false, true, true));
        entity.addEffect(new MobEffectInstance(DOOMSDAY_HOLDER, 600, 0, false, true, true)); // 持续30秒
    }

    private static void applyWarBeast(Ravager ravager) {
        AttributeInstance healthAttr = ravager.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(WAR_BEAST_HEALTH_ID);
            // The total is multiplied by 1 + 1.5, so 100 max health becomes 250.
            healthAttr.addPermanentModifier(new AttributeModifier(WAR_BEAST_HEALTH_ID, 1.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Raising max health does not raise current health, so without this the ravager would
        // spawn at its old health.
        ravager.setHealth(ravager.getMaxHealth());
    }
}
