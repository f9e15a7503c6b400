/*
 * Adds a damage bonus when a player hits a burning living target with a main-hand item that
 * carries the "blaze_strike" gift. The single listener reads the gift map from the weapon and
 * looks up a value by gift id and stored type. It then passes that value, together with the event,
 * to PercentageDamageHandler.addBonus.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.handler;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;
import com.melnotec.lost_journey.library.attribute.PercentageDamageHandler;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "lost_journey")
public class BlazeStrikeHandler {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        // Only the server side goes on, so the client copy of the world never adds a bonus.
        if (event.getEntity().level().isClientSide()) return;
        
        // getEntity is the entity that caused the damage, so a hit credited to a player through a
        // projectile also passes. The weapon is still read from the main hand.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        
        if (!target.isOnFire()) return;
        
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;
        
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(weapon);
        DivineGiftHelper.GiftData data = gifts.get("blaze_strike");
        if (data == null) return;
        
        float bonus = divinegiftitem.getGiftValue("blaze_strike", data.type);
        PercentageDamageHandler.addBonus(event, bonus);
    }
}
