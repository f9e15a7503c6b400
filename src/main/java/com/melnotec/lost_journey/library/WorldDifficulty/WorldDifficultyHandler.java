/*
 * Scales newly spawned non-player mobs by a difficulty level, raises the world level each morning,
 * and registers the fixed-level data loader. A mob's level comes from FixedMobData when
 * configured, otherwise from WorldDifficultyData, and becomes percentage bonuses on health, attack
 * and armor plus flat armor penetration every five levels. At each overworld dawn the level rises
 * by one: always up to 10, with a one-in-three chance from 11 to 99, never at 100 or above.
 */
package com.melnotec.lost_journey.library.WorldDifficulty;

import com.melnotec.lost_journey.library.attribute.ModAttributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_journey")
public class WorldDifficultyHandler {

    /**
     * Fixed modifier ids let applyModifier replace an earlier bonus instead of stacking a second
     * one on the same mob.
     */
    private static final ResourceLocation HEALTH_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "world_difficulty_health");
    private static final ResourceLocation ATTACK_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "world_difficulty_attack");
    private static final ResourceLocation ARMOR_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "world_difficulty_armor");
    private static final ResourceLocation ARMOR_PEN = ResourceLocation.fromNamespaceAndPath("lost_journey", "world_difficulty_armor_pen");

    /**
     * Position within the 24000-tick day at which the morning step fires.
     */
    private static final long MORNING_TARGET = 5L;

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (entity instanceof Player) return;
        // A mob that comes back with its chunk keeps the bonuses and health it was saved with.
        if (event.loadedFromDisk()) return;

        // 优先查找固定等级配置
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        int fixedLevel = FixedMobData.getFixedLevel(entityId);
        int level;
        // getFixedLevel returns -1 for unconfigured mobs, so any value of 0 or more overrides the
        // world level, and 0 exempts the mob.
        if (fixedLevel >= 0) {
            if (fixedLevel == 0) return; // 固定为0，不应用属性
            level = fixedLevel;
        } else {
            level = WorldDifficultyData.get(serverLevel).getDifficultyLevel();
        }
        if (level <= 0) return;

        // At level 10: health +380% of base (1.8 + 2.0), attack +180% (0.8 + 1.0), armor +140%
        // (0.8 + 0.6), and armor penetration +2.
        double healthBonus = calcHealthBonus(level);
        double attackBonus = calcAttackBonus(level);
        double armorBonus = calcArmorBonus(level);

        applyModifier(entity, Attributes.MAX_HEALTH, HEALTH_MOD, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyModifier(entity, Attributes.ATTACK_DAMAGE, ATTACK_MOD, attackBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyModifier(entity, Attributes.ARMOR, ARMOR_MOD, armorBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        int armorPen = level / 5;
        if (armorPen > 0) {
            applyModifier(entity, ModAttributes.ARMOR_PENETRATION, ARMOR_PEN, armorPen, AttributeModifier.Operation.ADD_VALUE);
        }

        // Refilled after max health is raised, otherwise the mob would start at its unscaled
        // health.
        entity.setHealth(entity.getMaxHealth());
    }

    private static double calcHealthBonus(int level) {
        double bonus = level * 0.18;
        // level / 5 is integer division, so the step bonus jumps only at multiples of 5: level 4
        // gives 0.72, level 5 gives 1.9.
        bonus += (level / 5) * 1.0;
        return bonus;
    }

    private static double calcAttackBonus(int level) {
        double bonus = level * 0.08;
        bonus += (level / 5) * 0.5;
        return bonus;
    }

    private static double calcArmorBonus(int level) {
        double bonus = level * 0.08;
        bonus += (level / 5) * 0.3;
        return bonus;
    }

    /**
     * Game time of the last morning step, kept only in memory, so one dawn tick cannot fire twice;
     * it resets on restart.
     */
    private static long lastMorningTrigger = -1;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel overworld = event.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        // Day time keeps counting across days, so the remainder gives the position within the
        // current day.
        long dayTime = overworld.getDayTime() % 24000L;
        long currentGameTime = overworld.getGameTime();

        // with the daylight cycle off the day time stands still while game time runs: no morning
        if (dayTime == MORNING_TARGET && lastMorningTrigger != currentGameTime
                && overworld.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            lastMorningTrigger = currentGameTime;

            WorldDifficultyData data = WorldDifficultyData.get(overworld);
            int level = data.getDifficultyLevel();
            boolean increase;

            if (level >= 100) {
                increase = false;
            } else if (level <= 10) {
                increase = true;
            } else {
                increase = overworld.random.nextFloat() < 0.33f;
            }

            if (increase) {
                int newLevel = level + 1;
                data.setDifficultyLevel(newLevel, overworld);
                Component msg = WorldDifficultyCommand.getRandomDifficultyMessage(newLevel);
                // setDifficultyLevel above also re-applies seal amplification to overworld players
                // before this broadcast of the new level.
                event.getServer().getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(msg));
            }
        }
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh loader is added on each reload; its map is static, so the newest data replaces
        // the old.
        event.addListener(new FixedMobData());
    }

    private static void applyModifier(LivingEntity entity,
                                      Holder<Attribute> attribute,
                                      ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        // Removing by id first means repeated calls replace the modifier instead of stacking it;
        // mobs without the attribute are skipped above.
        instance.removeModifier(id);
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }
}
