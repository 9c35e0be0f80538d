// Stand-in for Brigadier's CommandSyntaxException: only what Baumeister and the launcher call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
