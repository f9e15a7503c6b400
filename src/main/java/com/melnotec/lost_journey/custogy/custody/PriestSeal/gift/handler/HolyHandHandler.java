/*
 * Scales a damage bonus by how many non-beneficial effects the target carries when a player hits
 * it with a weapon that has the "holy_hand" gift. Effects are counted first, so a target with none
 * never causes the weapon to be read. The per-effect gift value is multiplied by that count and
 * passed with the event to PercentageDamageHandler.addBonus.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.handler;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;
import com.melnotec.lost_journey.library.attribute.PercentageDamageHandler;

import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "lost_journey")
public class HolyHandHandler {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        
        // isBeneficial is true only for the beneficial category, so harmful and neutral effects
        // are both counted here.
        int negativeCount = 0;
        for (MobEffectInstance effect : target.getActiveEffects()) {
            if (!effect.getEffect().value().isBeneficial()) {
                negativeCount++;
            }
        }
        if (negativeCount == 0) return;
        
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;
        
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(weapon);
        DivineGiftHelper.GiftData data = gifts.get("holy_hand");
        if (data == null) return;
        
        float perEffect = divinegiftitem.getGiftValue("holy_hand", data.type);
        // For example, a per-effect value of 0.05 with three counted effects gives 0.15. The bonus
        // grows linearly and has no cap in this method.
        float totalBonus = perEffect * negativeCount;
        
        PercentageDamageHandler.addBonus(event, totalBonus);
    }
}
