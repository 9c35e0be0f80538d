// Stand-in for Minecraft's NbtAccounter: only what Baumeister and the launcher call.
package net.minecraft.nbt;

public final class NbtAccounter {
	private final long max;
	private long used;

	private NbtAccounter(long max) {
		this.max = max;
	}

	public static NbtAccounter create(long max) { return new NbtAccounter(max); }
	public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

	public void accountBytes(long bytes) {
		used += bytes;
		// Throws a plain RuntimeException, where Minecraft throws NbtAccounterException.
		if (used > max) throw new RuntimeException("NBT data over its size limit: " + used + " of at most " + max + " bytes");
	}
}
