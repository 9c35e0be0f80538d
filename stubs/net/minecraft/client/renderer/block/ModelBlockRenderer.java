// Stand-in for Minecraft's ModelBlockRenderer: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.QuadInstance;
import java.util.regex.Pattern;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelBlockRenderer {
	// Blocks with collision that still do not fill their cube or let light through.
	private static final Pattern PARTIAL = Pattern.compile("stairs|slab|door|fence|wall|pane|glass|leaves|bed|chest|carpet"
			+ "|plate|lantern|ladder|sign|bars|path|farmland|cake|chain|cactus|anvil|campfire|bell|hopper|candle|pot|ice|piston");
	private final boolean cull;
	private final BlockColors colors;

	/**
	 * ambientOcclusion is ignored here, so no face is shaded; Minecraft darkens corners with it.
	 */
	public ModelBlockRenderer(boolean ambientOcclusion, boolean cull, BlockColors colors) {
		this.cull = cull;
		this.colors = colors;
	}

	// One quad per face of the model; faces against a full neighbour are left out, tinted blocks coloured through the getter.
	public void tesselateBlock(BlockQuadOutput out, float x, float y, float z, BlockAndTintGetter level, BlockPos pos,
			BlockState state, BlockStateModel model, long seed) {
		int tint = colors.getColor(state, level, pos);
		QuadInstance instance = new QuadInstance(tint == -1 ? -1 : 0xFF000000 | tint);
		for (BakedQuad quad : model.quads()) {
			if (cull && full(level.getBlockState(pos.relative(quad.direction())))) continue;
			out.put(x, y, z, quad, instance);
		}
	}

	private static boolean full(BlockState state) {
		Block b = state.getBlock();
		return b.collision && !b.replaceable && !b.invisible && state.getFluidState().isEmpty()
				&& !PARTIAL.matcher(b.id.getPath()).find();
	}
}
