// Stand-in for Minecraft's BlockState: only what Baumeister and the launcher call.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Each state is one index into its block's state table, read as mixed-radix digits over the
 * name-sorted properties. with() moves one digit by adding (new − old) × stride: with strides 1
 * and 4, index 5 changing its first digit from 1 to 3 gives 7. Unlike Minecraft, rotate works
 * generically on the facing, axis, rotation and north/east/south/west properties rather than per
 * block, and getSeed returns pos.asLong() instead of a hash. Fluid states are only fixed empty,
 * water (water or waterlogged=true) and lava values, with no level.
 */
public final class BlockState {
	public static final Codec<BlockState> CODEC = new Codec<>() {
		public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> {
				T name = map.get("Name");
				if (name == null) return DataResult.error(() -> "No key Name in " + map.keySet());
				return ops.getStringValue(name).flatMap(n -> {
					Identifier id = Identifier.tryParse(n);
					if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return DataResult.error(() -> "Unknown block " + n);
					BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
					T props = map.get("Properties");
					if (props == null) return DataResult.success(Pair.of(state, input));
					DataResult<Map<String, T>> entries = ops.getMap(props);
					if (entries.result().isEmpty()) return DataResult.error(() -> "Properties of " + n + " are not a map");
					for (var e : entries.result().get().entrySet()) {
						Property<?> p = state.getBlock().getStateDefinition().getProperty(e.getKey());
						String v = ops.getStringValue(e.getValue()).result().orElse("");
						int i = p == null ? -1 : state.def().properties.indexOf(p);
						int vi = p == null ? -1 : p.getPossibleValues().indexOf(p.getValue(v).orElse(null));
						if (p != null && vi < 0) return DataResult.error(() -> "Invalid value " + v + " for " + e.getKey() + " of " + n);
						if (p != null) state = state.with(i, vi);
					}
					return DataResult.success(Pair.of(state, input));
				});
			});
		}

		public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
			Map<String, T> map = new LinkedHashMap<>();
			map.put("Name", ops.createString(state.getBlock().id.toString()));
			Map<String, T> props = new LinkedHashMap<>();
			for (int i = 0; i < state.def().properties.size(); i++) props.put(state.def().properties.get(i).getName(), ops.createString(state.valueName(i)));
			if (!props.isEmpty()) map.put("Properties", ops.createMap(props));
			return ops.mergeToMap(prefix, map);
		}
	};

	private final Block block;
	private final int index;
	public final int id;

	public BlockState(Block block, int index, int id) {
		this.block = block;
		this.index = index;
		this.id = id;
	}

	public Block getBlock() {
		return block;
	}

	private StateDefinition def() {
		return block.getStateDefinition();
	}

	private int digit(int i) {
		int size = def().properties.get(i).getPossibleValues().size();
		return index / def().strides[i] % size;
	}

	private BlockState with(int i, int valueIndex) {
		return def().states[index + (valueIndex - digit(i)) * def().strides[i]];
	}

	public String valueName(int i) {
		return name(def().properties.get(i), digit(i));
	}

	private static <T extends Comparable<T>> String name(Property<T> p, int vi) {
		return p.getName(p.getPossibleValues().get(vi));
	}

	private int indexOf(Property<?> p) {
		int i = def().properties.indexOf(p);
		if (i < 0) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
		return i;
	}

	public <T extends Comparable<T>> T getValue(Property<T> p) {
		return p.getPossibleValues().get(digit(indexOf(p)));
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
		int vi = p.getPossibleValues().indexOf(value);
		if (vi < 0) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
		return with(indexOf(p), vi);
	}

	private BlockState withName(String property, String value) {
		Property<?> p = def().getProperty(property);
		if (p == null) return this;
		int vi = p.getPossibleValues().indexOf(p.getValue(value).orElse(null));
		return vi < 0 ? this : with(indexOf(p), vi);
	}

	private String nameOf(String property) {
		Property<?> p = def().getProperty(property);
		return p == null ? null : valueName(indexOf(p));
	}

	public BlockState rotate(Rotation r) {
		if (r == Rotation.NONE) return this;
		BlockState s = this;
		String facing = nameOf("facing");
		if (facing != null) {
			Direction d = Direction.valueOf(facing.toUpperCase(java.util.Locale.ROOT));
			s = s.withName("facing", r.rotate(d).getName());
		}
		String axis = nameOf("axis");
		if (axis != null && r != Rotation.CLOCKWISE_180 && !axis.equals("y")) s = s.withName("axis", axis.equals("x") ? "z" : "x");
		String rotation = nameOf("rotation");
		if (rotation != null) s = s.withName("rotation", String.valueOf((Integer.parseInt(rotation) + 4 * r.ordinal()) % 16));
		for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
			String side = nameOf(d.getName());
			if (side != null) s = s.withName(r.rotate(d).getName(), side);
		}
		return s;
	}

	public boolean is(Block b) {
		return block == b;
	}

	public boolean is(TagKey<Block> tag) {
		return BlockTags.contains(tag, block);
	}

	public boolean isAir() {
		return block == Blocks.AIR || block == Blocks.CAVE_AIR || block == Blocks.VOID_AIR;
	}

	public boolean canBeReplaced() {
		return block.replaceable;
	}

	public boolean hasBlockEntity() {
		return block.blockEntity;
	}

	public long getSeed(BlockPos pos) {
		return pos.asLong();
	}

	public RenderShape getRenderShape() {
		return block.invisible ? RenderShape.INVISIBLE : RenderShape.MODEL;
	}

	public FluidState getFluidState() {
		if (block == Blocks.WATER || "true".equals(nameOf("waterlogged"))) return FluidState.WATER;
		return block == Blocks.LAVA ? FluidState.LAVA : FluidState.EMPTY;
	}

	@Override
	public String toString() {
		return BlockStateParser.serialize(this);
	}
}
