// Stand-in for Minecraft's PlayerList: only what Baumeister and the launcher call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

public final class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	public List<ServerPlayer> getPlayers() {
		// A read-only view here, while Minecraft hands out its own list.
		return Collections.unmodifiableList(players);
	}

	public @Nullable ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public void addPlayer(ServerPlayer player) {
		players.add(player);
	}

	public void removePlayer(ServerPlayer player) {
		players.remove(player);
	}
}
