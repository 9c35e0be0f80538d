// Stand-in for Minecraft's Direction: only what Baumeister and the launcher call.
package net.minecraft.core;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final int dx, dy, dz;

	Direction(int dx, int dy, int dz) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	public int getStepX() { return dx; }
	public int getStepY() { return dy; }
	public int getStepZ() { return dz; }
	public Vector3fc getUnitVec3f() { return new Vector3f(dx, dy, dz); }
	public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
	public Direction getOpposite() { return values()[ordinal() ^ 1]; }
	public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

	public enum Axis {
		X, Y, Z;

		public boolean isVertical() { return this == Y; }
	}
}
