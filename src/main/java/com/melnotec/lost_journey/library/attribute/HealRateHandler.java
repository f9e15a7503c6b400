/*
 * Scales every server-side heal by the entity's heal rate attribute, then stores the result
 * clamped at zero.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

@EventBusSubscriber(modid = "lost_journey")
public class HealRateHandler {

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        float original = event.getAmount();
        float newAmount = original;

        AttributeInstance healRateAttr = entity.getAttribute(ModAttributes.HEAL_RATE);
        // Only players carry this attribute, so other entities get null here and keep their
        // original amount. Example: a heal of 4 at rate 1.5 becomes 6, and rate 0 turns the heal
        // into 0.
        if (healRateAttr != null) {
            double rate = healRateAttr.getValue();
            newAmount = original * (float) rate;
        }

        // 限制最小治疗量为0，不允许负数或导致减血
        event.setAmount(Math.max(0, newAmount));
    }
}
