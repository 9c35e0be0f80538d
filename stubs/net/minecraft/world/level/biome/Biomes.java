// Stand-in for Minecraft's Biomes: only what Baumeister and the launcher call.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Fixed ids map to empty Biome objects here, not data-loaded as in Minecraft.
 */
public final class Biomes {
	public static final Registry<Biome> REGISTRY = new Registry<>(Registries.BIOME, null);

	static {
		for (String id : ("plains sunflower_plains forest birch_forest dark_forest taiga old_growth_spruce_taiga snowy_taiga snowy_plains"
				+ " ice_spikes grove snowy_slopes frozen_peaks jagged_peaks frozen_river frozen_ocean river ocean beach desert savanna"
				+ " savanna_plateau badlands eroded_badlands wooded_badlands jungle swamp meadow cherry_grove nether_wastes").split(" ")) {
			REGISTRY.register(Identifier.withDefaultNamespace(id), new Biome());
		}
	}

	public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

	private Biomes() {
	}
}
