// Stand-in for Minecraft's ListTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();

	public byte getId() { return 9; }

	public ListTag copy() {
		ListTag c = new ListTag();
		for (Tag t : list) c.list.add(t.copy());
		return c;
	}

	@Override public Tag get(int i) { return list.get(i); }
	@Override public int size() { return list.size(); }
	@Override public Tag set(int i, Tag t) { return list.set(i, t); }
	@Override public void add(int i, Tag t) { list.add(i, t); }

	public int getIntOr(int i, int fallback) {
		return i >= 0 && i < size() ? get(i).asNumber().map(Number::intValue).orElse(fallback) : fallback;
	}

	public ListTag getListOrEmpty(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
	public CompoundTag getCompoundOrEmpty(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
}
