// Stand-in for Fabric API's ServerTickEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
	public static final Event<EndTick> END_SERVER_TICK =
		Event.create(listeners -> server -> { for (var l : listeners) l.onEndTick(server); });

	public interface EndTick {
		void onEndTick(MinecraftServer server);
	}
}
