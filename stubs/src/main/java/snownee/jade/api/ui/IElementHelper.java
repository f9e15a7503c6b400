// Stand-in for the host class snownee.jade.api.ui.IElementHelper, not the real one.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Elements here only carry text that can be read back and draw nothing, unlike Jade's rendered
 * elements.
 */
public interface IElementHelper {
    IElement text(Component component);

    IElement item(ItemStack stack, float scale);

    static IElementHelper get() {
        return Helper.INSTANCE;
    }

    enum Helper implements IElementHelper {
        INSTANCE;

        @Override
        public IElement text(Component component) {
            return component::getString;
        }

        @Override
        public IElement item(ItemStack stack, float scale) {
            return new ItemElement(stack, scale);
        }
    }

    record ItemElement(ItemStack stack, float scale) implements IElement {
        @Override
        public String getMessage() {
            return "[" + stack.getHoverName().getString() + "]";
        }
    }
}
