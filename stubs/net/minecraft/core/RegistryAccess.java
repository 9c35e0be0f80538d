// Stand-in for Minecraft's RegistryAccess: only what Baumeister and the launcher call.
package net.minecraft.core;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biomes;

public final class RegistryAccess {
	public static final RegistryAccess INSTANCE = new RegistryAccess();
	/**
	 * Any key other than these three reaches the throw below. Minecraft holds every registry.
	 */
	private final List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, Biomes.REGISTRY);

	private RegistryAccess() {
	}

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		for (Registry<?> r : registries) if (r.key().equals(key)) return (Registry<T>) r;
		throw new IllegalStateException("Missing registry: " + key);
	}
}
