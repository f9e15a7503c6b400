/*
 * Reacts to server events for players who wear a Commander Seal curio. Raid start grants
 * absorption scaled by the seal's adaptation and makes illagers glow. Raid victory adds
 * adaptation, and equipping or logging in applies armor penetration. Once the seal is awakened,
 * hits on illagers inflict heavy injury. Every path looks up the player's first seal with
 * findCommanderSeal and calls initializeIfNeeded before reading or changing it. The raid checks
 * look for an unfinished raid in the same level within 128 blocks. onRaidVictory and
 * finishAllTasks have no @SubscribeEvent, so they run only when called directly.
 */
package com.melnotec.lost_journey.custogy.custody.CommanderSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.library.event.RaidStartEvent;
import com.melnotec.lost_journey.raid.Raid;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class CommanderSealHandler {
    
    /**
     * Returns the stack from the first Curios slot holding a CommanderSeal, so a second seal is
     * ignored; it is empty when the player has no Curios inventory or no seal.
     */
    private static Optional<ItemStack> findCommanderSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CommanderSeal)
                .map(SlotResult::stack));
    }
    
    /**
     * Adds one adaptation point and then reapplies armor penetration, so the new adaptation takes
     * effect without waiting for a curio change or a login.
     */
    public static void onRaidVictory(ServerPlayer player) {
        ItemStack seal = findCommanderSeal(player).orElse(null);
        if (seal == null) return;
        
        CommanderSeal.initializeIfNeeded(seal);
        CommanderSeal.addAdaptation(seal, 1);
        CommanderSeal.applyArmorPenetration(player, seal);
    }
    
    @SubscribeEvent
    public static void onRaidStart(RaidStartEvent event) {
        for (ServerPlayer player : event.getLevel().players()) {
            ItemStack seal = findCommanderSeal(player).orElse(null);
            if (seal == null) continue;
            
            CommanderSeal.initializeIfNeeded(seal);
            int adaptation = CommanderSeal.getAdaptation(seal);
            // Absorption is four per adaptation point; for example, adaptation 3 gives 12.
            CommanderSeal.applyAbsorption(player, adaptation * 4);
            
            // This scan repeats for each seal holder and covers every loaded illager in the level,
            // not only raid members. The effect lasts 6000 ticks (five minutes), and the
            // five-argument constructor hides both particles and icon.
            for (net.minecraft.world.entity.Entity entity : event.getLevel().getAllEntities()) {
                if (entity instanceof AbstractIllager illager) {
                    illager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 6000, 0, false, false));
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        
        // Only illagers or raiders go on to the raid check; every other joining entity returns
        // here.
        if (!(event.getEntity() instanceof AbstractIllager) && 
            !(event.getEntity() instanceof net.minecraft.world.entity.raid.Raider)) return;
        
        boolean hasActiveRaid = false;
        // Compares squared distance against 128 * 128 = 16384, so it matches a raid whose center
        // lies within 128 blocks of the entity without taking a square root.
        for (Raid r : Raid.getActiveSessions().values()) {
            if (r.getLevel() == serverLevel && !r.isFinished() &&
                r.getCenter().distSqr(event.getEntity().blockPosition()) < 128 * 128) {
                hasActiveRaid = true;
                break;
            }
        }
        if (!hasActiveRaid) return;
        
        // One seal holder anywhere in the level is enough; the break stops after the first holder,
        // so the effect is added at most once per joining entity.
        for (ServerPlayer player : serverLevel.players()) {
            ItemStack seal = findCommanderSeal(player).orElse(null);
            if (seal == null) continue;
            
            if (event.getEntity() instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 6000, 0, false, false));
            }
            break;
        }
    }
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs only every 40 ticks (two seconds) per player, which limits how often the level-wide
        // entity scan below happens.
        if (player.tickCount % 40 != 0) return;
        
        ItemStack seal = findCommanderSeal(player).orElse(null);
        if (seal == null) return;
        
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        
        boolean hasRaid = false;
        for (Raid r : Raid.getActiveSessions().values()) {
            if (r.getLevel() == serverLevel && !r.isFinished() &&
                r.getCenter().distSqr(player.blockPosition()) < 128 * 128) {
                hasRaid = true;
                break;
            }
        }
        if (!hasRaid) return;
        
        for (net.minecraft.world.entity.Entity entity : serverLevel.getAllEntities()) {
            if (!(entity instanceof AbstractIllager) && 
                !(entity instanceof net.minecraft.world.entity.raid.Raider)) continue;
            if (!entity.isAlive()) continue;
            
            // The cast holds because both AbstractIllager and Raider are LivingEntity subclasses.
            LivingEntity living = (LivingEntity) entity;
            MobEffectInstance existing = living.getEffect(MobEffects.GLOWING);
            // Renews glowing only when it is absent or has under 100 ticks left, so the 6000-tick
            // effect is not re-sent every two seconds; an effect at 80 ticks is renewed, one at
            // 150 is left alone.
            if (existing == null || existing.getDuration() < 100) {
                living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 6000, 0, false, false));
            }
        }
    }
    
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        // getSource().getEntity() is the causing entity, so a projectile shot by a player also
        // counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!(event.getEntity() instanceof AbstractIllager target)) return;
        
        ItemStack seal = findCommanderSeal(attacker).orElse(null);
        if (seal == null) return;
        
        // Unawakened seals add nothing on hit.
        if (!CommanderSeal.isAwakened(seal)) return;
        
        // Heavy injury lasts 200 ticks (ten seconds) at amplifier 3, with particles shown.
        Holder<MobEffect> heavyInjury = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.HEAVY_INJURY.get());
        target.addEffect(new MobEffectInstance(heavyInjury, 200, 3, false, true));
    }
    
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        ItemStack seal = findCommanderSeal(player).orElse(null);
        if (seal != null) {
            CommanderSeal.initializeIfNeeded(seal);
            CommanderSeal.applyArmorPenetration(player, seal);
        } else {
            CommanderSeal.removeArmorPenetration(player);
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        ItemStack seal = findCommanderSeal(player).orElse(null);
        if (seal != null) {
            CommanderSeal.initializeIfNeeded(seal);
            CommanderSeal.applyArmorPenetration(player, seal);
        }
    }
    
    /**
     * Forces awakening, first raising adaptation to ADAPTATION_THRESHOLD if it is below. The early
     * return for an already awakened seal means the sound and message play only on the first call.
     * The message goes to the action bar because the flag is true.
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findCommanderSeal(player).orElse(null);
        if (seal == null) return;
        
        CommanderSeal.initializeIfNeeded(seal);
        
        if (CommanderSeal.isAwakened(seal)) return;
        
        if (CommanderSeal.getAdaptation(seal) < CommanderSeal.ADAPTATION_THRESHOLD) {
            CommanderSeal.setAdaptation(seal, CommanderSeal.ADAPTATION_THRESHOLD);
        }
        
        CommanderSeal.forceAwaken(seal);
        SealCapacityUtil.playAchievementSound(player);
        
        player.displayClientMessage(
            net.minecraft.network.chat.Component.literal("§6[指令] 指挥官封印觉醒已完成。"), true);
    }
}
