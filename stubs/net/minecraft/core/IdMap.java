// Stand-in for Minecraft's IdMap: only what Baumeister and the launcher call.
package net.minecraft.core;

public interface IdMap<T> {
	int getId(T value);

	T byId(int id);
}
