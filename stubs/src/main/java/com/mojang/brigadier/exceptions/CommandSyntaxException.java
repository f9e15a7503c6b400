// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException, not the real one.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null);
    }

    public CommandSyntaxException(String message, StringReader at) {
        // Stack traces and suppression are always off here, while Brigadier turns both on unless
        // its static stack-trace switch is cleared.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = at == null ? null : at.getString();
        this.cursor = at == null ? -1 : at.getCursor();
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    // up to 10 characters before the error position
    public String getContext() {
        return input == null ? null : (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]";
    }

    @Override
    public String getMessage() {
        return input == null ? rawMessage : rawMessage + " at position " + cursor + ": " + getContext();
    }
}
