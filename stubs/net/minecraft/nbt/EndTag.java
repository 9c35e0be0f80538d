// Stand-in for Minecraft's EndTag: only what Baumeister and the launcher call.
package net.minecraft.nbt;

public enum EndTag implements Tag {
	INSTANCE;

	public byte getId() { return 0; }
	public EndTag copy() { return this; }
	@Override public String toString() { return "END"; }
}
