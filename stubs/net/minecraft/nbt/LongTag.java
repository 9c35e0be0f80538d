// Stand-in for Minecraft's LongTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record LongTag(long value) implements Tag {
	public byte getId() { return 4; }
	public LongTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return value + "L"; }
}
