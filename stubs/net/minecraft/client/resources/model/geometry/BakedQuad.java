// Stand-in for Minecraft's BakedQuad: only what Baumeister and the launcher call.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.core.Direction;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BakedQuad {
	private final Vector3fc[] positions = new Vector3fc[4];
	private final long[] uvs = new long[4];
	private final Direction direction;

	// The face of the unit cube on the side of the given direction, corners counter-clockwise.
	public BakedQuad(Direction direction) {
		this.direction = direction;
		Vector3fc n = direction.getUnitVec3f();
		for (int i = 0; i < 4; i++) {
			float a = i == 1 || i == 2 ? 1 : 0, b = i >= 2 ? 1 : 0;
			float x = n.x() != 0 ? Math.max(n.x(), 0) : a;
			float y = n.y() != 0 ? Math.max(n.y(), 0) : n.x() != 0 ? a : b;
			float z = n.z() != 0 ? Math.max(n.z(), 0) : b;
			positions[i] = new Vector3f(x, y, z);
			uvs[i] = UVPair.pack(a, b);
		}
	}

	public Vector3fc position(int corner) {
		return positions[corner];
	}

	public long packedUV(int corner) {
		return uvs[corner];
	}

	public Direction direction() {
		return direction;
	}
}
