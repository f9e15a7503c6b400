// Stand-in for the host class top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler, not the real one.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    // The live slot count; a modifier change resizes it on the next curios tick (a grow at once).
    int getSlots();

    Map<ResourceLocation, AttributeModifier> getModifiers();

    void addTransientModifier(AttributeModifier modifier);

    void addPermanentModifier(AttributeModifier modifier);

    void removeModifier(ResourceLocation id);
}
