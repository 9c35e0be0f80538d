// Stand-in for Minecraft's Tag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
	byte getId();

	Tag copy();

	default Optional<String> asString() { return Optional.empty(); }

	default Optional<Number> asNumber() { return Optional.empty(); }
}
