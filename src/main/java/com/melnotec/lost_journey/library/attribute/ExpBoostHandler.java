/*
 * Raises the experience dropped by kills through the player's archivist experience boost
 * attribute. applyExpBoost and removeExpBoost add or take away a fixed +1.0 modifier under one id.
 * onExperienceDrop multiplies each drop by one plus the attribute's value whenever a player made
 * the kill.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

@EventBusSubscriber(modid = "lost_journey")
public class ExpBoostHandler {

    private static final ResourceLocation EXP_BOOST_MOD =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "archivist_exp_boost_mod");

    /** 固定的经验加成值，单位是百分比 1.0=100% */
    private static final double BASE_EXP_BOOST = 1.0;

    public static void applyExpBoost(Player player) {

        AttributeInstance attr = player.getAttribute(ModAttributes.ARCHIVIST_EXP_BOOST);
        if (attr != null) {
            // Removing the old modifier first keeps a single copy under EXP_BOOST_MOD when
            // applyExpBoost runs more than once.
            attr.removeModifier(EXP_BOOST_MOD);
            // ADD_VALUE 以百分比形式累加，例如值 1.0 = 增加 100%
            attr.addPermanentModifier(new AttributeModifier(
                    EXP_BOOST_MOD,
                    BASE_EXP_BOOST,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    public static void removeExpBoost(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.ARCHIVIST_EXP_BOOST);
        if (attr != null) {
            attr.removeModifier(EXP_BOOST_MOD);
        }
    }

    /**
     * 核心击杀奖励涨幅事件
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        Player player = event.getAttackingPlayer();
        if (player == null) return; // 只要不是人打的，属性改变的涨幅全部无效

        double boost = player.getAttributeValue(ModAttributes.ARCHIVIST_EXP_BOOST);
        if (boost <= 0) return; // 玩家这个属性为0，属性改变的涨幅全部无效

        // A drop of 0 is still 0 after scaling, so the check below leaves it untouched.
        int original = event.getDroppedExperience();
        // Example: 7 experience with boost 1.0 becomes round(7 × 2) = 14. A drop of 3 with boost
        // 0.25 becomes round(3.75) = 4.
        int boosted = (int) Math.round(original * (1 + boost));
        // 使用 > 而不是 !=，确保经验只增不减
        if (boosted > original) {
           event.setDroppedExperience(boosted);
        }
    }
}
