// Stand-in for Minecraft's HitResult: only what Baumeister and the launcher call.
package net.minecraft.world.phys;

public abstract class HitResult {
	public enum Type { MISS, BLOCK }

	public abstract Type getType();
}
