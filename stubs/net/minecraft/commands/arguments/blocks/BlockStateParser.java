// Stand-in for Minecraft's BlockStateParser: only what Baumeister and the launcher call.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
	private BlockStateParser() {
	}

	public static String serialize(BlockState state) {
		StringBuilder b = new StringBuilder(state.getBlock().id.toString());
		var props = state.getBlock().getStateDefinition().getProperties();
		for (int i = 0; i < props.size(); i++) b.append(i == 0 ? "[" : ",").append(props.get(i).getName()).append('=').append(state.valueName(i));
		return props.isEmpty() ? b.toString() : b.append(']').toString();
	}
}
