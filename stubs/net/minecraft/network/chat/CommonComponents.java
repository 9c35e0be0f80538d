// Stand-in for Minecraft's CommonComponents: only what Baumeister and the launcher call.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component EMPTY = Component.empty();
}
