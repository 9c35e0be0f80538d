// Stand-in for Minecraft's Style: only what Baumeister and the launcher call.
package net.minecraft.network.chat;

public final class Style {
	public static final Style EMPTY = new Style();
}
