// Stand-in for Minecraft's CompoundTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {
	/**
	 * Entries keep insertion order, unlike the game's HashMap-backed CompoundTag, so toString and
	 * NbtIo.write follow it.
	 */
	final Map<String, Tag> tags = new LinkedHashMap<>();

	public byte getId() { return 10; }

	public CompoundTag copy() {
		CompoundTag c = new CompoundTag();
		tags.forEach((k, v) -> c.tags.put(k, v.copy()));
		return c;
	}

	public @Nullable Tag get(String key) { return tags.get(key); }
	public boolean contains(String key) { return tags.containsKey(key); }
	public int size() { return tags.size(); }
	public boolean isEmpty() { return tags.isEmpty(); }
	public Set<String> keySet() { return tags.keySet(); }
	/**
	 * Returns nothing and accepts a null tag, whereas the game's put returns the replaced tag and
	 * rejects null.
	 */
	public void put(String key, Tag tag) { tags.put(key, tag); }

	public Optional<CompoundTag> getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
	public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
	public ListTag getListOrEmpty(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }
	public Optional<byte[]> getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag b ? Optional.of(b.value()) : Optional.empty(); }
	public String getStringOr(String key, String fallback) { return tags.get(key) instanceof StringTag s ? s.value() : fallback; }
	public int getIntOr(String key, int fallback) { return number(key).map(Number::intValue).orElse(fallback); }
	public short getShortOr(String key, short fallback) { return number(key).map(Number::shortValue).orElse(fallback); }

	private Optional<Number> number(String key) {
		Tag t = tags.get(key);
		return t == null ? Optional.empty() : t.asNumber();
	}

	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
	@Override public int hashCode() { return tags.hashCode(); }
	@Override public String toString() {
		return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
	}
}
