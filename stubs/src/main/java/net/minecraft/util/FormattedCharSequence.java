// Stand-in for the host class net.minecraft.util.FormattedCharSequence, not the real one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

// A line of text ready to draw; the stand-in keeps it as plain text.
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getString();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
