// Stand-in for Minecraft's CommandSourceStack: only what Baumeister and the launcher call.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
	private final ServerPlayer player;
	private final MinecraftServer server;

	public CommandSourceStack(ServerPlayer player, MinecraftServer server) {
		this.player = player;
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * This never throws here. Minecraft's throws when the source is not a player.
	 */
	public ServerPlayer getPlayerOrException() {
		return player;
	}

	public PermissionSet permissions() {
		return player.permissions();
	}

	/**
	 * broadcastToOps is ignored, and the text goes to standard output only.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		System.out.println("[chat] " + message.get().getString());
	}

	public void sendFailure(Component message) {
		System.out.println("[chat] " + message.getString());
	}
}
