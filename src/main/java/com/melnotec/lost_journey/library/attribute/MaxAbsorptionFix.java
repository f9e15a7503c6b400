/*
 * On player login and respawn, gives each server player a flat +2048 modifier on the max
 * absorption attribute, which raises the cap on absorption hearts. Both events route to apply.
 * apply adds the modifier under one fixed id only when that id is not already present.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 在玩家登录和重生时为最大吸收值添加一个固定的高额加成.
 */
@EventBusSubscriber(modid = "lost_journey")
public class MaxAbsorptionFix {

    private static final ResourceLocation MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "max_absorption_fix");

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        apply(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        apply(event.getEntity());
    }

    private static void apply(Entity entity) {
        // The ServerPlayer check limits the change to the server-side player object.
        if (entity instanceof ServerPlayer player) {
            AttributeInstance maxAbs = player.getAttribute(Attributes.MAX_ABSORPTION);
            if (maxAbs == null) {
                return;
            }

            // Skipping when the id exists stops a second identical modifier from being added when
            // both events, or repeated logins, reach the same attribute instance.
            if (maxAbs.getModifier(MODIFIER_ID) != null) {
                return;
            }

            // A permanent modifier is saved with the entity's attributes, unlike a transient one.
            maxAbs.addPermanentModifier(new AttributeModifier(
                    MODIFIER_ID,
                    2048.0d,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }
}
