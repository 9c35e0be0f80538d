// Stand-in for Minecraft's GameRenderer: only what Baumeister and the launcher call.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public final class GameRenderer {
	private final Camera camera = new Camera();

	public Camera getMainCamera() {
		return camera;
	}
}
