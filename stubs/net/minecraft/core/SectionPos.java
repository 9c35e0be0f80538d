// Stand-in for Minecraft's SectionPos: only what Baumeister and the launcher call.
package net.minecraft.core;

public final class SectionPos {
	public static int blockToSectionCoord(int c) { return c >> 4; }
	public static int sectionToBlockCoord(int s) { return s << 4; }
	public static int sectionToBlockCoord(int s, int offset) { return (s << 4) + offset; }
	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL);
	}
	public static int x(long p) { return (int) (p >> 42); }
	public static int y(long p) { return (int) (p << 44 >> 44); }
	public static int z(long p) { return (int) (p << 22 >> 42); }
}
