// Stand-in for Fabric API's ServerPlayConnectionEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = Event.create(listeners -> (handler, sender, server) -> {
		for (var l : listeners) l.onPlayReady(handler, sender, server);
	});
	public static final Event<Disconnect> DISCONNECT = Event.create(listeners -> (handler, server) -> {
		for (var l : listeners) l.onPlayDisconnect(handler, server);
	});

	/**
	 * Carries only the player here; Fabric API passes the connection's server packet listener.
	 */
	public record Handler(ServerPlayer getPlayer) {}

	public interface Join {
		void onPlayReady(Handler handler, PacketSender sender, MinecraftServer server);
	}

	public interface Disconnect {
		void onPlayDisconnect(Handler handler, MinecraftServer server);
	}
}
