// Stand-in for Minecraft's DoubleTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record DoubleTag(double value) implements Tag {
	public byte getId() { return 6; }
	public DoubleTag copy() { return this; }
	public Optional<Number> asNumber() { return Optional.of(value); }
	@Override public String toString() { return value + "d"; }
}
