// Stand-in for Minecraft's StringTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
	public byte getId() { return 8; }
	public StringTag copy() { return this; }
	public Optional<String> asString() { return Optional.of(value); }
	/**
	 * Always uses double quotes, unlike Minecraft, which picks single quotes when the text holds
	 * one.
	 */
	@Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
