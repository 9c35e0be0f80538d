// Stand-in for Minecraft's FormattedText: only what Baumeister and the launcher call.
package net.minecraft.network.chat;

public interface FormattedText {
	String getString();
}
