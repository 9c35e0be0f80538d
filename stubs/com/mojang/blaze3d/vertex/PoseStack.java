// Stand-in for Minecraft's PoseStack: only what Baumeister and the launcher call.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PoseStack {
	/**
	 * One fixed Pose; Minecraft's last() returns its stack's top pose.
	 */
	private final Pose pose = new Pose(new Matrix4f(), new Matrix3f());

	public record Pose(Matrix4f pose, Matrix3f normal) {
		public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
			return normal.transform(x, y, z, out).normalize();
		}
	}

	public Pose last() {
		return pose;
	}

	public void translate(float x, float y, float z) {
		pose.pose.translate(x, y, z);
	}

	public void mulPose(Quaternionf rotation) {
		pose.pose.rotate(rotation);
		pose.normal.rotate(rotation);
	}
}
