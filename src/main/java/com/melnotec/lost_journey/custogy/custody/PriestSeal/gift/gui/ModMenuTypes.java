/*
 * Creates the menu registry for the "lost_journey" namespace and its single gift fusion menu type.
 * The type is built with IMenuTypeExtension, whose factory uses the buffer-taking GiftFusionMenu
 * constructor on the client. register must be called with the mod event bus.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU, "lost_journey");

    public static final DeferredHolder<MenuType<?>, MenuType<GiftFusionMenu>> GIFT_FUSION =
            MENUS.register("gift_fusion", () -> IMenuTypeExtension.create(GiftFusionMenu::new));

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
