// Stand-in for Minecraft's Blocks: only what Baumeister and the launcher call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft's Blocks, registers a fixed subset of blocks from a compact spec, where each
 * reg call gives one property string to a list of ids. A bare token is a boolean defaulting to
 * false, and a trailing ! makes it default to true. name=a,b lists values, lo..hi expands an
 * integer range, and the first listed value is the default, so level=15,0..14 yields sorted values
 * 0..15 with default 15. Flags #R, #E, #I, #T and #N set replaceable, block entity, invisible, no
 * item and no collision. Identical specs share one Property through PROPS. The constants come
 * after the static block so their lookups find registered blocks.
 */
public final class Blocks {
	public static final Registry<Block> REGISTRY = new Registry<>(Registries.BLOCK, "air");
	public static final String WOODS = "oak spruce birch jungle acacia dark_oak";
	public static final String COLORS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black";
	private static final Map<String, Property<?>> PROPS = new HashMap<>();
	private static final String F = "facing=north,south,west,east ", F6 = "facing=north,east,south,west,up,down ", W = "waterlogged ",
			AXIS = "axis=y,x,z ", SIDES = "north east south west ", HALF2 = "half=lower,upper ",
			STAIRS = F + "half=bottom,top shape=straight,inner_left,inner_right,outer_left,outer_right " + W,
			SLAB = "type=bottom,top,double " + W,
			WALL = "up! north=none,low,tall east=none,low,tall south=none,low,tall west=none,low,tall " + W;

	static {
		reg("#R #T #I", "air cave_air void_air");
		reg("level=0..15 #R #T #I", "water lava");
		reg("drag! #R #T #I", "bubble_column");
		reg("", "stone granite diorite andesite polished_granite polished_diorite polished_andesite deepslate cobbled_deepslate tuff calcite"
				+ " dirt coarse_dirt rooted_dirt mud packed_mud mud_bricks clay gravel sand red_sand suspicious_sand sandstone cut_sandstone"
				+ " chiseled_sandstone smooth_sandstone red_sandstone cobblestone mossy_cobblestone stone_bricks mossy_stone_bricks"
				+ " cracked_stone_bricks chiseled_stone_bricks bricks smooth_stone glass tinted_glass snow_block ice packed_ice blue_ice"
				+ " moss_block pale_moss_block terracotta bedrock obsidian bookshelf crafting_table glowstone sea_lantern quartz_block"
				+ " coal_ore iron_ore gold_ore diamond_ore iron_block gold_block diamond_block emerald_block lapis_block coal_block"
				+ " netherrack soul_sand end_stone prismarine amethyst_block reinforced_deepslate budding_amethyst powder_snow melon pumpkin"
				+ " cauldron flower_pot azalea flowering_azalea infested_stone infested_cobblestone infested_stone_bricks test_instance_block");
		reg("snowy", "grass_block podzol mycelium");
		reg("#R", "short_grass fern dead_bush seagrass glow_lichen");
		reg(HALF2 + "#R", "tall_grass large_fern");
		reg("#R #I", "structure_void");
		reg("#N", "dandelion poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip pink_tulip oxeye_daisy cornflower"
				+ " lily_of_the_valley torchflower wither_rose brown_mushroom red_mushroom torch soul_torch");
		reg(HALF2 + "#N", "sunflower lilac rose_bush peony");
		reg(F + "flower_amount=1..4 #N", "pink_petals");
		reg("up " + SIDES + "#R", "vine");
		reg("layers=1..8 #R", "snow");
		reg("moisture=0..7", "dirt_path farmland");
		reg(AXIS, "hay_block");
		reg(F, "carved_pumpkin jack_o_lantern");
		reg("bites=0..6", "cake");
		reg("lit #T", "candle_cake " + each(COLORS, "%s_candle_cake"));
		reg("candles=1..4 lit " + W, "candle " + each(COLORS, "%s_candle"));
		reg("pickles=1..4 waterlogged!", "sea_pickle");
		reg("eggs=1..4 hatch=0..2", "turtle_egg");
		reg("waterlogged! #N", "tube_coral brain_coral bubble_coral fire_coral horn_coral");
		reg("#T", "potted_poppy potted_dandelion potted_oak_sapling potted_cactus potted_azalea_bush potted_flowering_azalea_bush"
				+ " kelp_plant twisting_vines_plant weeping_vines_plant bamboo_sapling lava_cauldron end_portal end_gateway frogspawn");
		reg("age=0..25 #N", "kelp twisting_vines weeping_vines");
		reg("age=0..15 #N", "sugar_cane");
		reg("age=0..15", "cactus");
		reg("age=0..1 leaves=none,small,large stage=0..1", "bamboo");
		reg(HALF2 + "#R #T", "tall_seagrass");
		reg("age=0..7 #T #N", "wheat carrots potatoes melon_stem pumpkin_stem");
		reg("age=0..3 #T #N", "beetroots sweet_berry_bush");
		reg(F + "age=0..2 #T", "cocoa");
		reg(F + "#T #N", "attached_melon_stem attached_pumpkin_stem wall_torch soul_wall_torch");
		reg("age=0..1 #T #N", "torchflower_crop");
		reg("age=0..4 " + HALF2 + "#T #N", "pitcher_crop");
		reg("age=0..25 berries #T #N", "cave_vines");
		reg("berries #T #N", "cave_vines_plant");
		reg(F + "tilt=none,unstable,partial,full " + W, "big_dripleaf");
		reg(F + W + "#T", "big_dripleaf_stem");
		reg("east=none,side,up north=none,side,up south=none,side,up west=none,side,up power=0..15 #T #N", "redstone_wire");
		reg("attached disarmed powered " + SIDES + "#T #N", "tripwire");
		reg("level=1..3 #T", "water_cauldron powder_snow_cauldron");
		reg("hanging " + W, "lantern soul_lantern");
		reg(F + "type=single,left,right " + W + "#E", "chest trapped_chest");
		reg(F6 + "open #E", "barrel");
		reg(F + "lit #E", "furnace smoker blast_furnace");
		reg(SIDES + W, "glass_pane iron_bars");
		reg(F + W, "ladder");
		reg("#E", "spawner trial_spawner jigsaw test_block");
		reg(F + "#E", "vault");
		reg(F6 + "conditional #E", "command_block chain_command_block repeating_command_block");
		reg("mode=load,save,corner,data #E", "structure_block");
		reg(W + "#I", "barrier");
		reg("level=15,0..14 " + W + "#R #I", "light");
		reg(F + "eye", "end_portal_frame");
		reg("axis=x,z #T", "nether_portal");
		reg(F6 + "type=normal,sticky #T #I #E", "moving_piston");
		reg(F6 + "short type=normal,sticky #T", "piston_head");
		reg("#R #T", "fire soul_fire");
		reg("age=0..3 #T #N", "frosted_ice");
		reg(SLAB, "petrified_oak_slab smooth_stone_slab cut_sandstone_slab");
		reg(F + "half=bottom,top open powered " + W, "iron_trapdoor");
		reg(F + HALF2 + "hinge=left,right open powered", "iron_door");
		String stone = "cobblestone mossy_cobblestone stone_brick mossy_stone_brick sandstone smooth_sandstone red_sandstone brick stone"
				+ " andesite granite diorite polished_andesite nether_brick quartz prismarine blackstone deepslate_brick mud_brick";
		reg(STAIRS, each(stone, "%s_stairs"));
		reg(SLAB, each(stone, "%s_slab"));
		reg(WALL, each("cobblestone mossy_cobblestone stone_brick mossy_stone_brick sandstone red_sandstone brick andesite granite diorite"
				+ " nether_brick blackstone deepslate_brick mud_brick", "%s_wall"));
		reg("", each(WOODS, "%s_planks"));
		reg(AXIS, each(WOODS, "%s_log %s_wood stripped_%s_log stripped_%s_wood"));
		reg(STAIRS, each(WOODS, "%s_stairs"));
		reg(SLAB, each(WOODS, "%s_slab"));
		reg(SIDES + W, each(WOODS, "%s_fence"));
		reg(F + "in_wall open powered", each(WOODS, "%s_fence_gate"));
		reg(F + HALF2 + "hinge=left,right open powered", each(WOODS, "%s_door"));
		reg(F + "half=bottom,top open powered " + W, each(WOODS, "%s_trapdoor"));
		reg("distance=7,1..6 persistent " + W, each(WOODS, "%s_leaves"));
		reg("stage=0..1 #N", each(WOODS, "%s_sapling"));
		reg("rotation=0..15 " + W + "#E #N", each(WOODS, "%s_sign"));
		reg(F + W + "#E #T #N", each(WOODS, "%s_wall_sign"));
		reg("powered #N", each(WOODS, "%s_pressure_plate"));
		reg("face=wall,floor,ceiling " + F + "powered #N", each(WOODS, "%s_button"));
		reg("", each(COLORS, "%s_wool %s_terracotta %s_stained_glass %s_carpet"));
		reg(F + "occupied part=foot,head #E", each(COLORS, "%s_bed"));
	}

	public static final Block AIR = get("air"), CAVE_AIR = get("cave_air"), VOID_AIR = get("void_air"), WATER = get("water"),
			LAVA = get("lava"), STONE = get("stone"), DIRT = get("dirt"), GRASS_BLOCK = get("grass_block"), BEDROCK = get("bedrock"),
			SAND = get("sand"), SANDSTONE = get("sandstone"), SNOW_BLOCK = get("snow_block"), MUD = get("mud"), PODZOL = get("podzol"),
			MYCELIUM = get("mycelium"), GRAVEL = get("gravel"), CLAY = get("clay"), POWDER_SNOW = get("powder_snow"),
			PACKED_ICE = get("packed_ice"), DIRT_PATH = get("dirt_path"), VINE = get("vine"), BROWN_MUSHROOM = get("brown_mushroom"),
			RED_MUSHROOM = get("red_mushroom"), STRUCTURE_VOID = get("structure_void");

	private Blocks() {
	}

	public static String each(String names, String pattern) {
		StringBuilder b = new StringBuilder();
		for (String n : names.split(" ")) b.append(' ').append(pattern.replace("%s", n));
		return b.toString().trim();
	}

	private static Block get(String id) {
		return REGISTRY.getValue(Identifier.withDefaultNamespace(id));
	}

	private static void reg(String props, String ids) {
		Map<Property<?>, Integer> defaults = new LinkedHashMap<>();
		for (String t : props.split(" ")) {
			if (t.isEmpty() || t.startsWith("#")) continue;
			boolean on = t.endsWith("!");
			String key = on ? t.substring(0, t.length() - 1) : t;
			int eq = key.indexOf('=');
			Property<?> p = PROPS.computeIfAbsent(eq < 0 ? key + "=false,true" : key, Blocks::property);
			defaults.put(p, index(p, eq < 0 ? String.valueOf(on) : key.substring(eq + 1).split("[,.]")[0]));
		}
		for (String id : ids.split(" ")) REGISTRY.register(Identifier.withDefaultNamespace(id), new Block(Identifier.withDefaultNamespace(id), defaults, props));
	}

	private static Property<?> property(String key) {
		String name = key.substring(0, key.indexOf('='));
		List<String> values = new ArrayList<>();
		for (String v : key.substring(name.length() + 1).split(",")) {
			int r = v.indexOf("..");
			if (r < 0) values.add(v);
			else for (int i = Integer.parseInt(v.substring(0, r)); i <= Integer.parseInt(v.substring(r + 2)); i++) values.add(String.valueOf(i));
		}
		if (name.equals("facing")) return typed(name, values.stream().map(v -> Direction.valueOf(v.toUpperCase(Locale.ROOT))).toList());
		if (name.equals("axis")) return typed(name, values.stream().map(v -> Direction.Axis.valueOf(v.toUpperCase(Locale.ROOT))).toList());
		if (values.get(0).equals("false")) return typed(name, List.of(false, true));
		if (values.get(0).matches("\\d+")) return typed(name, values.stream().map(Integer::valueOf).sorted().toList());
		return typed(name, values);
	}

	private static <T extends Comparable<T>> int index(Property<T> p, String value) {
		return p.getPossibleValues().indexOf(p.getValue(value).orElseThrow());
	}

	private static <T extends Comparable<T>> Property<T> typed(String name, List<T> values) {
		return new Property<>(name, values);
	}
}
