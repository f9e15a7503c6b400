// Stand-in for the host class com.mojang.brigadier.CommandDispatcher, not the real one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // parses the whole line (words split by single spaces, no leading slash) down the tree and runs the command reached
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> end = parseNodes(root, reader, source, args);
        if (end == root || end.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", reader);
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) reader.skip(); // the space after the previous token
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        // a literal naming the next word wins; otherwise the argument children are tried in turn
        List<CommandNode<S>> candidates = new ArrayList<>();
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) candidates.add(literal);
        else for (CommandNode<S> c : node.getChildren()) if (c instanceof ArgumentCommandNode<S, ?>) candidates.add(c);
        CommandSyntaxException error = null;
        // This takes the first candidate whose whole remaining path parses, while Brigadier parses
        // every candidate and keeps the best one, preferring a parse that uses up the input with
        // no errors.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                child.parse(reader, childArgs);
                CommandNode<S> end = parseNodes(child, reader, source, childArgs);
                args.putAll(childArgs);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
                reader.setCursor(start);
            }
        }
        // Brigadier rethrows a child's own error only when exactly one child failed, and gives a
        // generic unknown-command error otherwise.
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", reader);
    }
}
