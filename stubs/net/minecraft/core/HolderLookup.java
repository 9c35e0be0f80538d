// Stand-in for Minecraft's HolderLookup: only what Baumeister and the launcher call.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
	Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
