// Stand-in for Brigadier's CommandDispatcher: holds the command tree and parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandDispatcher<S> {
    private final Node<S> root = new Node<>(null, null, null, source -> true);

    /**
     * Brigadier's register returns the LiteralCommandNode it built or merged into; this stub
     * returns nothing.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Failure failure = new Failure();
        Command<S> command = walk(root, reader, source, arguments, failure);
        if (command == null) {
            throw failure.exception;
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    // Copies a builder into the tree under parent, merging with a same-named existing child.
    private static <S> void merge(Node<S> parent, ArgumentBuilder<S, ?> builder) {
        Node<S> node = builder instanceof RequiredArgumentBuilder<?, ?> argument
                ? new Node<>(null, argument.getName(), argument.getType(), builder.getRequirement())
                : new Node<>(((LiteralArgumentBuilder<?>) builder).getLiteral(), null, null,
                        builder.getRequirement());
        Node<S> existing = parent.children.stream().filter(node::sameKey).findFirst().orElse(null);
        if (existing == null) {
            // Literals stay ahead of arguments, otherwise registration order is kept.
            int index = parent.children.size();
            if (node.literal != null) {
                while (index > 0 && parent.children.get(index - 1).literal == null) {
                    index--;
                }
            }
            parent.children.add(index, node);
            existing = node;
        }
        if (builder.getCommand() != null) {
            existing.command = builder.getCommand();
        }
        for (ArgumentBuilder<S, ?> child : builder.getChildren()) {
            merge(existing, child);
        }
    }

    // Continues the parse after node has matched; returns the command to run, or null after recording why not.
    private Command<S> walk(Node<S> node, StringReader reader, S source,
            Map<String, Object> arguments, Failure failure) {
        if (node != root && reader.canRead() && reader.peek() != ' ') {
            failure.offer(reader.getCursor(), "Expected whitespace to end one argument,"
                    + " but found trailing data: '" + reader.getRemaining() + "'");
            return null;
        }
        reader.skipWhitespace();
        if (!reader.canRead()) {
            if (node.command == null) {
                failure.offer(reader.getCursor(),
                        "Unknown or incomplete command: '" + reader.getString().strip() + "'");
            }
            return node.command;
        }
        int start = reader.getCursor();
        boolean anyChild = false;
        // Brigadier, once the next word equals a literal child, tries only that literal; this loop
        // goes on to later children, arguments included, after a literal's branch fails, so it can
        // accept input Brigadier would reject.
        for (Node<S> child : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            anyChild = true;
            reader.setCursor(start);
            if (child.literal != null) {
                if (!reader.readUnquotedString().equals(child.literal)) {
                    continue;
                }
            } else {
                try {
                    arguments.put(child.name, child.type.parse(reader));
                } catch (CommandSyntaxException exception) {
                    failure.offer(start, exception);
                    continue;
                }
            }
            Command<S> command = walk(child, reader, source, arguments, failure);
            if (command != null) {
                return command;
            }
            if (child.name != null) {
                arguments.remove(child.name);
            }
        }
        reader.setCursor(start);
        if (node == root) {
            failure.offer(start, "Unknown command: '" + reader.readUnquotedString() + "'");
        } else if (anyChild) {
            failure.offer(start, "Incorrect argument for command: '" + reader.readUnquotedString() + "'");
        } else {
            failure.offer(start, "Trailing data after command: '" + reader.getRemaining() + "'");
        }
        return null;
    }

    private static final class Node<S> {
        final String literal;
        final String name;
        final ArgumentType<?> type;
        final Predicate<S> requirement;
        final List<Node<S>> children = new ArrayList<>();
        Command<S> command;

        Node(String literal, String name, ArgumentType<?> type, Predicate<S> requirement) {
            this.literal = literal;
            this.name = name;
            this.type = type;
            this.requirement = requirement;
        }

        boolean sameKey(Node<S> other) {
            return literal != null ? literal.equals(other.literal) : name != null && name.equals(other.name);
        }
    }

    // Keeps the error found furthest into the line; on a tie the first one wins.
    private static final class Failure {
        int position = -1;
        CommandSyntaxException exception;

        void offer(int at, String message) {
            offer(at, new CommandSyntaxException(message));
        }

        void offer(int at, CommandSyntaxException candidate) {
            if (at > position) {
                position = at;
                exception = candidate;
            }
        }
    }
}
