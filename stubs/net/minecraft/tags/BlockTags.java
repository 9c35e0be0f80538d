// Stand-in for Minecraft's BlockTags: only what Baumeister and the launcher call.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
	private static final Map<TagKey<Block>, Set<String>> MEMBERS = new HashMap<>();
	public static final TagKey<Block> LEAVES = tag("leaves", Blocks.each(Blocks.WOODS, "%s_leaves")),
			LOGS = tag("logs", Blocks.each(Blocks.WOODS, "%s_log %s_wood stripped_%s_log stripped_%s_wood")),
			SAPLINGS = tag("saplings", Blocks.each(Blocks.WOODS, "%s_sapling")),
			FLOWERS = tag("flowers", "dandelion poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip pink_tulip oxeye_daisy"
					+ " cornflower lily_of_the_valley torchflower wither_rose sunflower lilac rose_bush peony pink_petals"),
			CORALS = tag("corals", "tube_coral brain_coral bubble_coral fire_coral horn_coral"),
			DIRT = tag("dirt", "dirt coarse_dirt rooted_dirt podzol mycelium mud moss_block pale_moss_block grass_block"),
			GRASS_BLOCKS = tag("grass_blocks", "grass_block podzol mycelium"),
			MOSS_BLOCKS = tag("moss_blocks", "moss_block pale_moss_block"),
			SAND = tag("sand", "sand red_sand suspicious_sand"),
			BASE_STONE_OVERWORLD = tag("base_stone_overworld", "stone granite diorite andesite tuff deepslate"),
			TERRACOTTA = tag("terracotta", "terracotta " + Blocks.each(Blocks.COLORS, "%s_terracotta")),
			SNOW = tag("snow", "snow snow_block powder_snow"),
			ICE = tag("ice", "ice packed_ice blue_ice frosted_ice");

	private BlockTags() {
	}

	private static TagKey<Block> tag(String name, String members) {
		TagKey<Block> key = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
		MEMBERS.put(key, Set.of(members.split(" ")));
		return key;
	}

	/**
	 * Membership comes only from the fixed lists above, and only for the minecraft namespace,
	 * while Minecraft fills tags from data packs.
	 */
	public static boolean contains(TagKey<Block> tag, Block block) {
		return block.id.getNamespace().equals("minecraft") && MEMBERS.getOrDefault(tag, Set.of()).contains(block.id.getPath());
	}
}
