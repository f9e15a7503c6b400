/*
 * Lets damage listeners stack percentage bonuses for a player's hit on a given target, then
 * applies their sum once. addBonus adds a positive bonus into the attacking player's persistent
 * data, under a key built from the target's UUID. applyDamageMultiplier runs at lowest priority
 * during the same incoming damage event. It reads that key, multiplies the amount by one plus the
 * total and removes the key. addBonus must therefore be called from a listener that runs before
 * the lowest priority.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * PERCENTAGE_DAMAGE 百分比伤害增幅通道。
 * 使用方案：在伤害事件中调用 addBonus(event, bonus) 将增幅值（如 0.2 即 +20%）记录到玩家的持久化数据中。
 * 该 Handler 将在伤害生效前，读取并累加所有收益，然后将其作为一个最终乘区乘到伤害判定上。
 */
@EventBusSubscriber(modid = "lost_journey")
public class PercentageDamageHandler {

    public static void addBonus(LivingIncomingDamageEvent event, float bonus) {
        if (bonus <= 0) return;

        if (event.getSource().getEntity() instanceof Player attacker) {
            if (event.getEntity() instanceof LivingEntity target) {

                CompoundTag data = attacker.getPersistentData();
                String key = "lost_journey.damage_bonus_" + target.getUUID();
                // getFloat gives 0 for a missing key, so the first bonus starts from zero.
                float current = data.getFloat(key);
                data.putFloat(key, current + bonus);
            }
        }
    }

    /**
     * 最后执行，读取持久化数据中暂存的百分比，最终倍率 = 1 + 所有百分比收益的代数和，应用后移除该键值
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyDamageMultiplier(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player attacker) {
            if (event.getEntity() instanceof LivingEntity target) {
                CompoundTag data = attacker.getPersistentData();
                String key = "lost_journey.damage_bonus_" + target.getUUID();

                float totalBonus = data.getFloat(key);
                if (totalBonus > 0) {
                    float original = event.getAmount();
                    // Example: bonuses of 0.2 and 0.3 total 0.5, so 10 damage becomes 15.
                    event.setAmount(original * (1.0f + totalBonus));
                    data.remove(key);
                }
            }
        }
    }
}
