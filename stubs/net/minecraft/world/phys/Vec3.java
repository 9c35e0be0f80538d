// Stand-in for Minecraft's Vec3: only what Baumeister and the launcher call.
package net.minecraft.world.phys;

/**
 * Immutable; each operation returns a new vector, and normalize gives zero below length 1e-4.
 */
public class Vec3 {
	public final double x, y, z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
	public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
	public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
	public Vec3 normalize() { double l = Math.sqrt(x * x + y * y + z * z); return l < 1e-4 ? new Vec3(0, 0, 0) : scale(1 / l); }
	@Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
