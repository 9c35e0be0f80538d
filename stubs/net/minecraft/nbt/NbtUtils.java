// Stand-in for Minecraft's NbtUtils: only what Baumeister and the launcher call.
package net.minecraft.nbt;

public final class NbtUtils {
	public static int getDataVersion(CompoundTag tag, int fallback) {
		return tag.getIntOr("DataVersion", fallback);
	}
}
