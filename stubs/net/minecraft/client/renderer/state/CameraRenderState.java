// Stand-in for Minecraft's CameraRenderState: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public final class CameraRenderState {
	public Vec3 pos;
}
