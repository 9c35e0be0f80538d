// Stand-in for Minecraft's Commands: only what Baumeister and the launcher call.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionCheck;

public class Commands {
	public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public enum CommandSelection { INTEGRATED, DEDICATED }

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	public static Predicate<CommandSourceStack> hasPermission(PermissionCheck check) {
		return source -> check.check(source.permissions());
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() {
		return dispatcher;
	}

	/**
	 * Only syntax errors become a failure message here, and any other exception from a command
	 * escapes. Minecraft reports those as a failed command.
	 */
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		try {
			dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		} catch (CommandSyntaxException e) {
			source.sendFailure(Component.literal(e.getMessage()));
		}
	}
}
