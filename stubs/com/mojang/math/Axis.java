// Stand-in for Minecraft's Axis: only what Baumeister and the launcher call.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
	Axis XP = a -> new Quaternionf().rotationX(a);
	Axis YP = a -> new Quaternionf().rotationY(a);
	Axis ZP = a -> new Quaternionf().rotationZ(a);

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
