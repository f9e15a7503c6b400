package com.melnotec.lost_journey.library.attribute;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "lost_journey")
public class LifestealHandler {

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        // getEntity is the responsible entity, so hits by a player's projectiles also heal that
        // player.
        if (event.getSource().getEntity() instanceof Player player) {
            // 确保受击者是生物实体
            if (!(event.getEntity() instanceof LivingEntity)) return;

            AttributeInstance lifestealAttr = player.getAttribute(ModAttributes.LIFESTEAL);
            if (lifestealAttr == null) return;

            double lifestealPercent = lifestealAttr.getValue();
            // 如果生命窃取属性未赋值，则跳过抬血
            if (lifestealPercent <= 0) return;

            float damageDealt = event.getNewDamage();
            // Example: 10 damage dealt with lifesteal 0.25 heals 2.5; a blocked or ignored hit deals
            // 0 and heals nothing. The attribute allows up to 2, that is 200% of the damage.
            float healAmount = damageDealt * (float) lifestealPercent;
            if (healAmount > 0.0f) {
                player.heal(healAmount);
            }
        }
    }
}
