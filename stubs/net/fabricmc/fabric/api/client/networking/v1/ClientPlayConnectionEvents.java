// Stand-in for Fabric API's ClientPlayConnectionEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
	public static final Event<Disconnect> DISCONNECT = Event.create(listeners -> (handler, client) -> {
		for (var l : listeners) l.onPlayDisconnect(handler, client);
	});

	// The client side of the connection; the mod reads nothing from it.
	public record Handler() {}

	public interface Disconnect {
		void onPlayDisconnect(Handler handler, Minecraft client);
	}
}
