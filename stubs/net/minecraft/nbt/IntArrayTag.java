// Stand-in for Minecraft's IntArrayTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
	public byte getId() { return 11; }
	public IntArrayTag copy() { return new IntArrayTag(value.clone()); }
	@Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }
	@Override public int hashCode() { return Arrays.hashCode(value); }
	@Override public String toString() { return "[I;" + Arrays.toString(value).substring(1); }
}
