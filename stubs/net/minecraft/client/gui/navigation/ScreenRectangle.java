// Stand-in for Minecraft's ScreenRectangle: only what Baumeister and the launcher call.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}
