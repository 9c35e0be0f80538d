// Stand-in for Minecraft's Camera: only what Baumeister and the launcher call.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public final class Camera {
	/**
	 * Always the player's eye here; Minecraft moves the camera away in third-person views.
	 */
	public Vec3 position() {
		return Minecraft.getInstance().player.getEyePosition();
	}
}
