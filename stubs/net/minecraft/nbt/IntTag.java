// Stand-in for Minecraft's IntTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record IntTag(int value) implements Tag {
	public byte getId() { return 3; }
	public IntTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return String.valueOf(value); }
}
