/*
 * Client-only mod-bus subscriber that binds the gift fusion menu type to GiftScreen. The client
 * then shows that screen whenever the server opens this menu.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui;

import com.melnotec.lost_journey.library.screen.GiftScreen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "lost_journey", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // The GIFT_FUSION holder is resolved here, so ModMenuTypes.register must already have been
        // called on the mod bus.
        event.register(
                ModMenuTypes.GIFT_FUSION.get(),
                (GiftFusionMenu menu, Inventory inventory, Component title) -> new GiftScreen(menu, inventory, title)
        );
    }
}
