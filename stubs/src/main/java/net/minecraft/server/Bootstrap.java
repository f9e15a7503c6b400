// Stand-in for the host class net.minecraft.server.Bootstrap, not the real one.
package net.minecraft.server;

/** Initialises the vanilla content classes once, so their constants are in the built-in registries. */
public final class Bootstrap {
    private static final String[] CONTENT = {
            "net.minecraft.core.registries.BuiltInRegistries",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.entity.ai.village.poi.PoiTypes",
            "net.neoforged.neoforge.registries.NeoForgeRegistries",
            "net.neoforged.neoforge.common.NeoForgeMod",
    };
    private static volatile boolean done;

    private Bootstrap() {}

    /**
     * Only loads the listed classes; the game's bootstrap also freezes and validates the built-in
     * registries.
     */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing host content class " + name, e);
            }
        }
    }
}
