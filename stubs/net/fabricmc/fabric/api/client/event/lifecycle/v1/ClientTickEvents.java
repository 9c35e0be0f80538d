// Stand-in for Fabric API's ClientTickEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
	public static final Event<StartTick> START_CLIENT_TICK = Event.create(ls -> mc -> { for (var l : ls) l.onStartTick(mc); });

	public interface StartTick {
		void onStartTick(Minecraft client);
	}
}
