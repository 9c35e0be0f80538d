// Stand-in for Brigadier's CommandDispatcher: only what Baumeister and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
	private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

	public void register(LiteralArgumentBuilder<S> command) {
		root.then(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		LiteralArgumentBuilder<S> node = root;
		// Matches words only as literal children; Brigadier also parses argument nodes.
		for (String word : input.trim().split(" +")) {
			node = node.children.get(word);
			if (node == null || !node.requirement.test(source)) throw new CommandSyntaxException("Unbekannter Befehl: " + input);
		}
		if (node.command == null) throw new CommandSyntaxException("Unvollständiger Befehl: " + input);
		return node.command.run(new CommandContext<>(source));
	}
}
