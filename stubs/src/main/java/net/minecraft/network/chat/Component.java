// Stand-in for the host class net.minecraft.network.chat.Component, not the real one.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    // the plain text: own contents (translated for translatable ones) followed by the siblings
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent plainCopy();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
