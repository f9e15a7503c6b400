/*
 * Turns the attacker's armor penetration attribute into extra damage on the server.
 * getArmorMultiplier models how much of the original damage armor lets through. onLivingDamage
 * runs it once for the target's full armor and once for armor lowered by penetration. It then adds
 * the original damage times the difference on top of the post-armor damage the event already
 * holds. No state is kept between hits.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * 独创护甲穿透算法：
 * 1. 计算护甲对原伤害的减免比例。
 * 2. 计算扣除穿透后的护甲，对原伤害减免比例的变化量。
 * 3. 将该变化量收益化：增加 原伤害值 * (穿透后系数 - 全护甲系数)。
 */
@EventBusSubscriber(modid = "lost_journey")
public class ArmorPenetrationHandler {

    /**
     * 计算单次伤害的护甲减免比例
     * 计算护甲值 = max(有效护甲/4, 有效护甲 - (原伤害/5))，两项各自最大取20，有效护甲不超过原伤害
     * 护甲减免比例 = （25-计算护甲值）/25
     * 将护甲穿透转变为伤害增幅收益
     */
    private static float getArmorMultiplier(float armor, float damage) {
        // Armor above the damage value is ignored. With 10 damage, 20 armor and 10 penetration,
        // both calls use 10 armor and the bonus is 0.
        float armorUsed = Math.min(damage, armor);
        float quarterArmorInfluence = Math.min(armorUsed / 4.0F, 20.0F);
        float armorMinusDamageInfluence = Math.min(armorUsed - (damage / 5.0F), 20.0F);
        // computedArmor stays in 0..20 because the quarter term is never negative. The result
        // therefore lies in 0.2..1 and never rises as armor grows.
        float computedArmor = Math.max(quarterArmorInfluence, armorMinusDamageInfluence);
        return (25.0F - computedArmor) / 25.0F;
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        LivingEntity attacker = null;
        // The direct entity is tried first, so a melee attacker is used as is. A projectile's
        // shooter is used only when the projectile itself is not living.
        if (event.getSource().getDirectEntity() instanceof LivingEntity living) {
            attacker = living;
        } else if (event.getSource().getEntity() instanceof LivingEntity living) {
            attacker = living;
        }

        if (attacker == null) {
            return;
        }

        if (event.getEntity() instanceof LivingEntity target) {
            // ModAttributes.addAttributes attaches this to every entity type with attributes. One
            // without it returns null here and deals unchanged damage.
            AttributeInstance penAttr = attacker.getAttribute(ModAttributes.ARMOR_PENETRATION);
            if (penAttr == null) {
                return;
            }
            double pen = penAttr.getValue();
            if (pen <= 0) {
                return;
            }

            float targetArmor = (float) target.getAttributeValue(Attributes.ARMOR);
            if (targetArmor <= 0) {
                return;
            }

            float originalDamage = event.getOriginalDamage();
            // The bonus is later added to this already reduced value, not to the original damage.
            float currentPostArmor = event.getNewDamage();

            // 计算破甲后的有效护甲
            float effectiveArmor = Math.max(0, targetArmor - (float) pen);

            // 计算减免系数的变化量
            float multiplierFull = getArmorMultiplier(targetArmor, originalDamage);
            // Example: 20 damage on 20 armor gives 16 computed armor and a multiplier of 0.36.
            // With 10 penetration, the remaining 10 armor gives 6 and 0.76, so the bonus below is
            // 20 × 0.40 = 8.
            float multiplierPen = getArmorMultiplier(effectiveArmor, originalDamage);

            // 穿透防御的收益（额外增加的伤害） = 原始伤害 * (穿透后的放大系数 - 全防御的放大系数)
            // 之所以要 originalDamage 乘上去，是因为 event.getNewDamage() 可能已经被上游插件修改过，需要在稳定的原始值上做穿透算账。
            float bonus = originalDamage * (multiplierPen - multiplierFull);

            // Effective armor is never above full armor, so the bonus is never negative. The
            // threshold only drops gains too small to matter.
            if (bonus > 0.01F) {
                // 在原始 setDamage 的基础上，直接加上这部分收益，绝不改动原本的计算流程
                event.setNewDamage(currentPostArmor + bonus);
            }
        }
    }
}
