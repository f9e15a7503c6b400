/*
 * Adds extra damage on the server when an attacker with the undead damage bonus attribute hits a
 * target tagged as undead. The extra is the original damage times the bonus, added to the
 * post-armor damage the event already holds.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "lost_journey")
public class UndeadDamageHandler {

    // 使用 minecraft:undead 标签，这是 Minecraft 原版自带的不死生物标签
    private static final TagKey<net.minecraft.world.entity.EntityType<?>> UNDEAD_TAG =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("undead"));

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;

        LivingEntity attacker = null;
        // A living direct entity is used first; otherwise the causing entity, such as a
        // projectile's shooter, is used.
        if (event.getSource().getDirectEntity() instanceof LivingEntity living) {
            attacker = living;
        } else if (event.getSource().getEntity() instanceof LivingEntity living) {
            attacker = living;
        }

        if (attacker == null) return;

        // 检查被攻击者是否是不死生物
        LivingEntity target = event.getEntity();
        if (!target.getType().is(UNDEAD_TAG)) return;

        // Only players carry this attribute, so other attackers get null and are skipped.
        AttributeInstance attr = attacker.getAttribute(ModAttributes.UNDEAD_DAMAGE_BONUS);
        if (attr == null) return;

        double bonus = attr.getValue();
        if (bonus <= 0) return;

        // 按原始伤害的百分比追加额外伤害
        float originalDamage = event.getOriginalDamage();
        // Example: 10 original damage with bonus 0.5 adds 5. If armor has already brought the new
        // damage down to 6, the result is 11.
        float extra = originalDamage * (float) bonus;

        if (extra > 0.01f) {
            // ArmorPenetrationHandler also adds to this event, and both bonuses come from the
            // original damage. Their order does not change the total unless another listener
            // scales the damage between them.
            event.setNewDamage(event.getNewDamage() + extra);
        }
    }
}
