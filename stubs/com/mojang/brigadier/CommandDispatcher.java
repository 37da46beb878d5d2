// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier): parses and runs registered commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node held under root, which is the earlier merged node when the name was
        // already registered; Brigadier returns the newly built node instead.
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the tree node by node (literals before arguments, only those the source may use),
     * then runs the command of the last node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                }
                reader.skip();
            }
            int start = reader.getCursor();
            List<CommandNode<S>> candidates = new ArrayList<>();
            node.getChildren().stream().filter(CommandNode::isLiteral).forEach(candidates::add);
            node.getChildren().stream().filter(child -> !child.isLiteral()).forEach(candidates::add);
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : candidates) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = parse(child, reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                    }
                    if (!child.isLiteral()) arguments.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException ex) {
                    if (error == null && !child.isLiteral()) error = ex;
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, start);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private Object parse(CommandNode<S> node, StringReader reader) throws CommandSyntaxException {
        if (!node.isLiteral()) return node.getType().parse(reader);
        String name = node.getName();
        if (!reader.getRemaining().startsWith(name)) {
            throw new CommandSyntaxException("Incorrect literal", reader.getString(), reader.getCursor());
        }
        reader.setCursor(reader.getCursor() + name.length());
        return name;
    }
}
