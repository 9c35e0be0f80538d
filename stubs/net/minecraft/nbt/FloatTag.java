// Stand-in for Minecraft's FloatTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record FloatTag(float value) implements Tag {
	public byte getId() { return 5; }
	public FloatTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return value + "f"; }
}
