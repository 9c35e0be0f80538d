// Stand-in for Minecraft's ByteArrayTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Arrays;

public record ByteArrayTag(byte[] value) implements Tag {
	public byte getId() { return 7; }
	public ByteArrayTag copy() { return new ByteArrayTag(value.clone()); }
	@Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(value, t.value); }
	@Override public int hashCode() { return Arrays.hashCode(value); }
	/**
	 * Bytes print without the B suffix that Minecraft's SNBT gives each one.
	 */
	@Override public String toString() { return "[B;" + Arrays.toString(value).substring(1); }
}
