// Stand-in for Minecraft's MultiPlayerGameMode: only what Baumeister and the launcher call.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class MultiPlayerGameMode {
	private final ServerPlayer player;

	public MultiPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public GameType getPlayerMode() {
		return player.gameMode();
	}
}
