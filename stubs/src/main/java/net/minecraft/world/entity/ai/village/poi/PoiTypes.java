// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiTypes, not the real one.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class PoiTypes {
    // The village bell: where villagers gather.
    public static final ResourceKey<PoiType> MEETING = register("meeting", new PoiType(32, 6));

    private static ResourceKey<PoiType> register(String name, PoiType type) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, type);
        return key;
    }
}
