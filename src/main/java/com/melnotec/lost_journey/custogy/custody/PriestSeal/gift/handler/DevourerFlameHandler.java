/*
 * When a player hits a burning living target with a weapon that has the "devourer_flame" gift,
 * this heals the player by the gift's looked-up value and puts out the target's fire. The incoming
 * damage itself is left unchanged.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.handler;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 噬焰：对燃烧生物/玩家 → 攻击输出时恢复生命值，并熄灭目标的火焰
 * 攻击目标为燃烧状态时生效。
 */
@EventBusSubscriber(modid = "lost_journey")
public class DevourerFlameHandler {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        
        // Targets that are not on fire are ignored, so ordinary hits never heal.
        if (!target.isOnFire()) return;
        
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;
        
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(weapon);
        DivineGiftHelper.GiftData data = gifts.get("devourer_flame");
        if (data == null) return;
        
        float healAmount = divinegiftitem.getGiftValue("devourer_flame", data.type);
        // A zero or negative value does nothing: there is no heal and the fire stays. Clearing the
        // fire here means any listener that runs later on this same event sees the target as not
        // burning.
        if (healAmount > 0) {
            player.heal(healAmount);
            target.clearFire();
        }
    }
}
