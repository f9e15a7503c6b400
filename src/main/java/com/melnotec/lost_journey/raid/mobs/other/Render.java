/*
 * Registers entity renderers on the client by adding a listener for the renderer-registration
 * event to the given mod event bus. When the event fires, each entity type is paired with the
 * constructor of its renderer.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarBulletRenderer;
import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarReg;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class  Render {
    public static void register(IEventBus modEventBus){
        // The entity types are resolved with get() only inside the listener, so they must already
        // be registered when the event fires. Each renderer is then built by the constructor
        // reference the event is given.
        modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(ModEntities.GOLEM_DESTROYER.get(), GolemDestroyerRenderer::new);
            event.registerEntityRenderer(ModEntities.TRANSLOCATOR.get(), TranslocatorRenderer::new);
            event.registerEntityRenderer(ModEntities.BRUTE.get(), BruteRenderer::new);
            event.registerEntityRenderer(ModEntities.WAR_MONK.get(), WarMonkRenderer::new);
            event.registerEntityRenderer(ModEntities.FLINTCALLER.get(), FlintcallerRenderer::new);
            event.registerEntityRenderer(ModEntities.NECROMANCER.get(), NecromancerRenderer::new);
            event.registerEntityRenderer(ModEntities.CRUSHER.get(), CrusherRenderer::new);
            event.registerEntityRenderer(ModEntities.IMPERIAL_VANGUARD.get(), ImperialVanguardRenderer::new);
            event.registerEntityRenderer(ModEntities.FLAMEBLADE_ASSAILANT.get(), FlamebladeAssailantRenderer::new);
            // This projectile comes from a separate registry class, not ModEntities, but its
            // renderer is registered in the same event.
            event.registerEntityRenderer(SilverbaneStarReg.BULLET_ENTITY.get(), SilverbaneStarBulletRenderer::new);
        });
    }
}
