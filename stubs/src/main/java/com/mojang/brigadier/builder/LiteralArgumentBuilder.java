// Stand-in for Brigadier's LiteralArgumentBuilder; here the builder is also the command node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // Same-named children stay separate here and findChild takes the first that passes;
        // Brigadier merges them into one node.
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> findChild(String word, S source) {
        for (LiteralArgumentBuilder<S> child : children) {
            if (child.literal.equals(word) && child.requirement.test(source)) return child;
        }
        return null;
    }

    public Command<S> getCommand() {
        return command;
    }
}
