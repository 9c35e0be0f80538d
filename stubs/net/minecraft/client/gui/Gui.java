// Stand-in for Minecraft's Gui (the in-game HUD): only what Baumeister and the launcher call.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
	/**
	 * Only prints here; the animate flag is ignored.
	 */
	public void setOverlayMessage(Component message, boolean animate) {
		System.out.println("[overlay] " + message.getString());
	}
}
