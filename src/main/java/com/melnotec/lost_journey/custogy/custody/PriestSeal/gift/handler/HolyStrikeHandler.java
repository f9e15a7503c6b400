/*
 * Adds a damage bonus when a player hits a living target that is still at full health, using a
 * weapon with the "holy_strike" gift. The looked-up gift value goes with the event to
 * PercentageDamageHandler.addBonus.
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
public class HolyStrikeHandler {

    /**
     * HIGH priority makes this run before listeners at normal or lower priority on the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        
        // Any missing health, even a fraction, skips the bonus. A target at 20 of 20 qualifies;
        // one at 19.5 of 20 does not.
        if (target.getHealth() < target.getMaxHealth()) return;
        
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;
        
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(weapon);
        DivineGiftHelper.GiftData data = gifts.get("holy_strike");
        if (data == null) return;
        
        float bonus = divinegiftitem.getGiftValue("holy_strike", data.type);
        PercentageDamageHandler.addBonus(event, bonus);
    }
}
