// Stand-in for Minecraft's VertexConsumer: only what Baumeister and the launcher call.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int argb);

	default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		var p = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
		return addVertex(p.x, p.y, p.z);
	}

	/**
	 * Keeps only position and color; Minecraft's also writes uv, overlay, light, normal.
	 */
	default void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light,
			float nx, float ny, float nz) {
		addVertex(x, y, z).setColor(argb);
	}

	default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		return this;
	}

	default VertexConsumer setLineWidth(float width) {
		return this;
	}
}
