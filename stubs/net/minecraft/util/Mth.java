// Stand-in for Minecraft's Mth: only what Baumeister and the launcher call.
package net.minecraft.util;

public final class Mth {
	public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
}
