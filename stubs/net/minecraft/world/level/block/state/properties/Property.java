// Stand-in for Minecraft's Property: only what Baumeister and the launcher call.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Unlike Minecraft's abstract Property, one concrete class over a list; enums use lowercased
 * constant names.
 */
public final class Property<T extends Comparable<T>> {
	private final String name;
	private final List<T> values;

	public Property(String name, List<T> values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public String getName(T value) {
		return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value.toString();
	}

	public Optional<T> getValue(String text) {
		for (T v : values) if (getName(v).equals(text)) return Optional.of(v);
		return Optional.empty();
	}

	public List<T> getPossibleValues() {
		return values;
	}

	@Override
	public String toString() {
		return name;
	}
}
