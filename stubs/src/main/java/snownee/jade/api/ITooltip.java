// Stand-in for the host class snownee.jade.api.ITooltip, not the real one.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ui.IElement;

public interface ITooltip {
    // add starts a new line; append adds to the last line.
    void add(IElement element);

    void append(IElement element);

    void add(Component component);

    void append(Component component);

    int size();
}
