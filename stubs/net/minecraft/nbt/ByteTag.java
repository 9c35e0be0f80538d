// Stand-in for Minecraft's ByteTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record ByteTag(byte value) implements Tag {
	public byte getId() { return 1; }
	public ByteTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return value + "b"; }
}
