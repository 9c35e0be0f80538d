// Stand-in for Minecraft's LevelRenderState: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.state;

public final class LevelRenderState {
	public final CameraRenderState cameraRenderState = new CameraRenderState();
}
