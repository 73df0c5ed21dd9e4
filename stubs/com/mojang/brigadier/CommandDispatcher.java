// Stand-in for Brigadier, written from the callers in src/ (see README).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Runs a line of words: each must name a sub-word of the one before that the source may use,
     * and the last must run something. Anything else is an unknown command.
     */
    public int execute(String input, S source) {
        List<LiteralArgumentBuilder<S>> choices = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = choices.stream().filter(n -> n.name.equals(word) && n.requirement.test(source))
                    .findFirst().orElse(null);
            if (node == null) break;
            choices = node.children;
        }
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source));
    }
}
