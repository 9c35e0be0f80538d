// Stand-in for Minecraft's ShortTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record ShortTag(short value) implements Tag {
	public byte getId() { return 2; }
	public ShortTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return value + "s"; }
}
