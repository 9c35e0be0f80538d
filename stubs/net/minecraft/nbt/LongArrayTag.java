// Stand-in for Minecraft's LongArrayTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] value) implements Tag {
	public byte getId() { return 12; }
	public LongArrayTag copy() { return new LongArrayTag(value.clone()); }
	@Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(value, t.value); }
	@Override public int hashCode() { return Arrays.hashCode(value); }
	/**
	 * Longs print without the L suffix that Minecraft's SNBT gives each one.
	 */
	@Override public String toString() { return "[L;" + Arrays.toString(value).substring(1); }
}
