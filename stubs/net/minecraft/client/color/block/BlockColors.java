// Stand-in for Minecraft's BlockColors: only what Baumeister and the launcher call.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
	private static final ColorResolver GRASS = (b, x, z) -> byClimate(b, 0x91BD59, 0xBFB755, 0x80B497, 0x6A7039);
	private static final ColorResolver FOLIAGE = (b, x, z) -> byClimate(b, 0x77AB2F, 0xAEA42A, 0x60A17B, 0x6A7039);
	private static final ColorResolver WATER = (b, x, z) -> byClimate(b, 0x3F76E4, 0x3F76E4, 0x3D57D6, 0x617B64);

	// The biome's colour: temperate, dry, cold or swamp.
	private static int byClimate(Biome biome, int temperate, int dry, int cold, int swamp) {
		Identifier id = Biomes.REGISTRY.getKey(biome);
		String p = id == null ? "" : id.getPath();
		// Here biome names choose one of four fixed colours; Minecraft derives most tints from
		// biome temperature and downfall.
		return p.matches("desert|savanna.*|.*badlands|nether_wastes") ? dry
				: p.matches("snowy.*|.*taiga|grove|ice_spikes|frozen.*|.*peaks") ? cold : p.equals("swamp") ? swamp : temperate;
	}

	// RGB tint of the block at that place through the getter, -1 for blocks drawn untinted.
	public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		// Minecraft also tints others, such as redstone wire; here only these.
		ColorResolver resolver = switch (state.getBlock().id.getPath()) {
			case "grass_block", "short_grass", "tall_grass", "fern", "large_fern", "sugar_cane" -> GRASS;
			case "oak_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "vine" -> FOLIAGE;
			case "water" -> WATER;
			case "spruce_leaves" -> (b, x, z) -> 0x619961;
			case "birch_leaves" -> (b, x, z) -> 0x80A755;
			default -> null;
		};
		return resolver == null ? -1 : level.getBlockTint(pos, resolver);
	}
}
