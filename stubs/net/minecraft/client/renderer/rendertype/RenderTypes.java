// Stand-in for Minecraft's RenderTypes: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
	private static final RenderType LINES = new RenderType("lines"), CUTOUT = new RenderType("cutout_moving_block"),
			TRANSLUCENT = new RenderType("translucent_moving_block");

	public static RenderType lines() {
		return LINES;
	}

	public static RenderType cutoutMovingBlock() {
		return CUTOUT;
	}

	public static RenderType translucentMovingBlock() {
		return TRANSLUCENT;
	}
}
