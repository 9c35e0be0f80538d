// Stand-in for Minecraft's BlockStateModelSet: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.block;

import java.util.Arrays;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

// Every block with a model is drawn as a full cube.
public final class BlockStateModelSet {
	private final BlockStateModel cube = new BlockStateModel(Arrays.stream(Direction.values()).map(BakedQuad::new).toList());

	public BlockStateModel get(BlockState state) {
		return cube;
	}
}
