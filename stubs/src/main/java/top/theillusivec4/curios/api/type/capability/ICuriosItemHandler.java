// Stand-in for the host class top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, not the real one.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    // What the curios GUI does: puts the stack in the slot when the slot exists, the new item may enter
    // (item tag curios:<id> and ICurioItem.canEquip) and the old one may leave (canUnequip).
    boolean setEquippedCurio(String identifier, int index, ItemStack stack);
}
