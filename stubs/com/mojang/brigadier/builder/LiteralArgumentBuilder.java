// Stand-in for Brigadier, written from the callers in src/ (see README).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** One word of a command, with the sources allowed to use it, its sub-words and what it runs. */
public class LiteralArgumentBuilder<S> {
    public final String name;
    public Predicate<S> requirement = s -> true;
    public final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    public Command<S> command;

    public LiteralArgumentBuilder(String name) {
        this.name = name;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }
}
