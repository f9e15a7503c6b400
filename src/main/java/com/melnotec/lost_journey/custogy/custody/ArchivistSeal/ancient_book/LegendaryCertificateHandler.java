/*
 * Keeps a worn legendary certificate's bonus in step with the player's experience and mirrors it
 * onto attack damage and lifesteal modifiers. A check every 20 ticks credits newly reached levels
 * to the stack and refreshes the modifiers. Death zeroes the bonus and removes the modifiers,
 * while curio changes, login and respawn reapply them from what the stack stores. Each handler
 * looks up the first certificate in the curio slots, so only that stack's data is used.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class LegendaryCertificateHandler {

    private static ItemStack findCertificate(ServerPlayer player) {
        Optional<SlotResult> result = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof LegendaryCertificate));
        return result.map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    /**
     * Rebuilds both modifiers from the stored bonus. Each is removed by id before being added
     * again, so repeated calls never stack, and a bonus of 0 leaves no modifier.
     */
    public static void refreshModifiers(ServerPlayer player, ItemStack stack) {
        double attack = LegendaryCertificate.getAttackBonus(stack);

        // 攻击
        AttributeInstance atk = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            atk.removeModifier(LegendaryCertificate.ATTACK_MOD_ID);
            if (attack > 0.0d) {
                atk.addPermanentModifier(new AttributeModifier(
                        LegendaryCertificate.ATTACK_MOD_ID,
                        attack,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }

        // 生命吸取：10 攻击 = 1 点，上限 2
        AttributeInstance lifestealAttr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (lifestealAttr != null) {
            lifestealAttr.removeModifier(LegendaryCertificate.LIFESTEAL_MOD_ID);
            // A tenth of the attack bonus, capped at 2. For example, 8 credited levels give 12.0
            // attack and 1.2 lifesteal, and from 14 levels (21.0 attack) lifesteal stays at 2.0.
            double lifesteal = Math.min(attack / 10.0d, 2.0d);
            if (lifesteal > 0.0d) {
                lifestealAttr.addPermanentModifier(new AttributeModifier(
                        LegendaryCertificate.LIFESTEAL_MOD_ID,
                        lifesteal,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }
    }

    public static void removeModifiers(ServerPlayer player) {
        AttributeInstance atk = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) atk.removeModifier(LegendaryCertificate.ATTACK_MOD_ID);

        AttributeInstance lifestealAttr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (lifestealAttr != null) lifestealAttr.removeModifier(LegendaryCertificate.LIFESTEAL_MOD_ID);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Level changes made within a second are credited together at the next check.
        if ((player.tickCount % 20) != 0) return; // 1 秒检查一次

        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;

        LegendaryCertificate.initializeIfNeeded(cert);

        int currentLevel = player.experienceLevel;
        int lastLevel = LegendaryCertificate.getLastLevel(cert);

        // Only gains count. If the player spends levels, lastLevel stays where it was, so nothing
        // is added until the level climbs past it again. For example, from lastLevel 10, dropping
        // to 7 and climbing back to 11 credits one level.
        if (currentLevel > lastLevel) {
            int levelsGained = currentLevel - lastLevel;
            // One addAttack per level, so going from 5 to 8 adds 3 × 1.5 = 4.5.
            for (int i = 0; i < levelsGained; i++) {
                LegendaryCertificate.addAttack(cert);
            }
            LegendaryCertificate.setLastLevel(cert, currentLevel);
            refreshModifiers(player, cert);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;

        // Death wipes the stored bonus as well as the live modifiers. keepInventory keeps the
        // levels, so crediting restarts from the current level rather than from 0.
        LegendaryCertificate.resetAttack(cert);
        LegendaryCertificate.setLastLevel(cert, player.experienceLevel);
        removeModifiers(player);
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Skips changes where neither the old nor the new slot contents is a certificate.
        if (!(event.getFrom().getItem() instanceof LegendaryCertificate) && !(event.getTo().getItem() instanceof LegendaryCertificate)) return;

        // Looks up the equipped certificate again rather than using the event's stacks. After an
        // unequip that leaves no certificate, the modifiers are removed.
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) {
            removeModifiers(player);
        } else {
            LegendaryCertificate.initializeIfNeeded(cert);
            refreshModifiers(player, cert);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;

        LegendaryCertificate.initializeIfNeeded(cert);
        // Reapplies the modifiers from the stored bonus.
        refreshModifiers(player, cert);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;

        LegendaryCertificate.initializeIfNeeded(cert);
        // When the respawn follows a death, the stored bonus is 0 and no modifier is added.
        refreshModifiers(player, cert);
    }
}
