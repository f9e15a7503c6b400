/*
 * Grants armor penetration to a player wearing a red chili curio, scaled by the chili's quality.
 * When a green chili is worn as well, armor grows by the same share. refresh removes both
 * modifiers, adds the penetration one, and adds the armor one only if a green chili is found. It
 * reruns on login, respawn and dimension change, and on curio changes that involve either chili.
 * Chili detection goes through GreenChiliCurioHandler, so both handlers agree on what counts as
 * each chili.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 红辣椒饰品处理器 - 提供2%/5%/10%（铁/金/钻）穿甲；同时佩戴青辣椒时额外获得同比例护甲。
 */
@EventBusSubscriber(modid = "lost_journey")
public class RedChiliCurioHandler {

    /**
     * Separate ids let the armor share disappear on its own when the green chili is removed while
     * the red one stays.
     */
    private static final ResourceLocation PENETRATION_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "red_chili_penetration");
    private static final ResourceLocation ARMOR_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "red_chili_armor");

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        // As for the green chili: only a change that involves either chili refreshes.
        if (GreenChiliCurioHandler.isRedChili(event.getFrom()) || GreenChiliCurioHandler.isRedChili(event.getTo())
                || GreenChiliCurioHandler.isGreenChili(event.getFrom()) || GreenChiliCurioHandler.isGreenChili(event.getTo())) {
            refresh(player);
        }
    }

    /**
     * Transient modifiers are not saved with the player, so login, respawn and dimension change
     * rebuild them.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        refresh(player);
    }

    /**
     * The percentages are ADD_MULTIPLIED_BASE modifiers, the mod's form for "%" (as wheat and melon slice):
     * the wearer's own armor penetration and armor grow by that share.
     */
    private static void refresh(ServerPlayer player) {
        // Both modifiers are removed before anything is checked. Taking off the red chili, or
        // giving it a quality outside 1 to 3, therefore leaves neither modifier.
        removeModifier(player.getAttribute(ModAttributes.ARMOR_PENETRATION), PENETRATION_MOD_ID);
        removeModifier(player.getAttribute(Attributes.ARMOR), ARMOR_MOD_ID);

        // Only the first red chili found is used.
        Optional<ItemStack> redOpt = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(GreenChiliCurioHandler::isRedChili).map(SlotResult::stack));
        if (redOpt.isEmpty()) return;
        // Example: quality 2 maps to 0.05. Penetration, and armor too when a green chili is worn,
        // then grow by 5% of their base value.
        double pct = switch (ModCompat.getFoodQuality(redOpt.get())) {
            case 1 -> 0.02;
            case 2 -> 0.05;
            case 3 -> 0.10;
            default -> 0.0;
        };
        // Unknown qualities map to 0 and stop here with no modifier added.
        if (pct <= 0) return;

        addModifier(player.getAttribute(ModAttributes.ARMOR_PENETRATION), PENETRATION_MOD_ID, pct);
        // The green chili's own quality is not read. Any worn green chili carries the red chili's
        // share over to armor.
        boolean greenWorn = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(GreenChiliCurioHandler::isGreenChili)).isPresent();
        if (greenWorn) {
            addModifier(player.getAttribute(Attributes.ARMOR), ARMOR_MOD_ID, pct);
        }
    }

    /**
     * Skips attributes the player does not have instead of failing. The modifier is transient and
     * uses ADD_MULTIPLIED_BASE.
     */
    private static void addModifier(AttributeInstance instance, ResourceLocation id, double value) {
        if (instance != null) {
            instance.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Null-safe counterpart of addModifier; removing an id that is not present changes nothing.
     */
    private static void removeModifier(AttributeInstance instance, ResourceLocation id) {
        if (instance != null) instance.removeModifier(id);
    }
}
