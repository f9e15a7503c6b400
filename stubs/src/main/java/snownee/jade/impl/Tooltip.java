// Stand-in for the host class snownee.jade.impl.Tooltip, not the real one.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

// The lines of a tooltip kept as elements; getLines() gives their text.
public class Tooltip implements ITooltip {
    public final List<List<IElement>> lines = new ArrayList<>();

    @Override
    public void add(IElement element) {
        lines.add(new ArrayList<>(List.of(element)));
    }

    @Override
    public void append(IElement element) {
        if (lines.isEmpty()) add(element);
        else lines.get(lines.size() - 1).add(element);
    }

    @Override
    public void add(Component component) {
        add(IElementHelper.get().text(component));
    }

    @Override
    public void append(Component component) {
        append(IElementHelper.get().text(component));
    }

    @Override
    public int size() {
        return lines.size();
    }

    public List<String> getLines() {
        List<String> out = new ArrayList<>();
        for (List<IElement> line : lines) {
            StringBuilder sb = new StringBuilder();
            for (IElement e : line) sb.append(e.getMessage());
            out.add(sb.toString());
        }
        return out;
    }
}
