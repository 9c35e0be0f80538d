// Stand-in for Fabric API's ServerLifecycleEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
	public static final Event<ServerEvent> SERVER_STARTING = create();
	public static final Event<ServerEvent> SERVER_STARTED = create();
	public static final Event<ServerEvent> SERVER_STOPPING = create();
	public static final Event<ServerEvent> SERVER_STOPPED = create();

	/**
	 * Fabric API types each event separately; all four share this one.
	 */
	public interface ServerEvent {
		void on(MinecraftServer server);
	}

	private static Event<ServerEvent> create() {
		return Event.create(listeners -> server -> { for (var l : listeners) l.on(server); });
	}
}
