// Stand-in for the host class net.minecraft.client.gui.Font, not the real one.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measure without glyphs: every visible character is 6 px wide, and § codes take no room. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) i++;
            else if (!Character.isLowSurrogate(text.charAt(i))) width += 6;
        }
        return width;
    }

    /** Splits at line breaks, then wraps each line to maxWidth, at the last space when there is one. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : text.getString().split("\n", -1)) {
            int start = 0, width = 0, space = -1;
            for (int i = 0; i < line.length(); i++) {
                boolean code = line.charAt(i) == '§' && i + 1 < line.length();
                int w = code ? 0 : 6;
                if (width + w > maxWidth && i > start) {
                    int end = space > start ? space : i;
                    lines.add(FormattedCharSequence.forward(line.substring(start, end), Style.EMPTY));
                    start = space > start ? space + 1 : i;
                    width = width(line.substring(start, i));
                    space = -1;
                }
                if (line.charAt(i) == ' ') space = i;
                width += w;
                if (code) i++;
            }
            lines.add(FormattedCharSequence.forward(line.substring(start), Style.EMPTY));
        }
        return lines;
    }
}
