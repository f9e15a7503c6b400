// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.IClientItemExtensions, not the real one.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    /** Stand-in: the extensions each item gave through Item.initializeClient (filled by the loader on the client). */
    Map<Item, IClientItemExtensions> BY_ITEM = new HashMap<>();

    // No vanilla special-item renderer exists here.
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
