// Stand-in for Minecraft's Block: only what Baumeister and the launcher call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.IdMap;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import org.jspecify.annotations.Nullable;

/**
 * Unlike Minecraft's Block, flags come from marker tokens in a string, and the constructor builds
 * every state, giving global ids in creation order; index strides follow the name-sorted
 * properties.
 */
public class Block {
	private static final List<BlockState> STATES = new ArrayList<>();
	public static final IdMap<BlockState> BLOCK_STATE_REGISTRY = new IdMap<>() {
		public int getId(BlockState state) {
			return state.id;
		}

		public @Nullable BlockState byId(int id) {
			return id >= 0 && id < STATES.size() ? STATES.get(id) : null;
		}
	};

	public final Identifier id;
	public final boolean replaceable, blockEntity, invisible, hasItem, collision;
	private final StateDefinition definition;
	private final BlockState defaultState;

	Block(Identifier id, Map<Property<?>, Integer> defaults, String flags) {
		this.id = id;
		replaceable = flags.contains("#R");
		blockEntity = flags.contains("#E");
		invisible = flags.contains("#I");
		hasItem = !flags.contains("#T");
		collision = !flags.contains("#N");
		List<Property<?>> props = new ArrayList<>(defaults.keySet());
		props.sort(Comparator.comparing(Property::getName));
		int[] strides = new int[props.size()];
		int total = 1, def = 0;
		for (int i = 0; i < props.size(); i++) {
			strides[i] = total;
			def += defaults.get(props.get(i)) * total;
			total *= props.get(i).getPossibleValues().size();
		}
		BlockState[] states = new BlockState[total];
		definition = new StateDefinition(List.copyOf(props), strides, states);
		for (int i = 0; i < total; i++) {
			states[i] = new BlockState(this, i, STATES.size());
			STATES.add(states[i]);
		}
		defaultState = states[def];
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public StateDefinition getStateDefinition() {
		return definition;
	}

	@Override
	public String toString() {
		return "Block{" + id + "}";
	}
}
