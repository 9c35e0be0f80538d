// Stand-in for Minecraft's OverlayTexture: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
	public static final int NO_OVERLAY = 10 << 16;
}
