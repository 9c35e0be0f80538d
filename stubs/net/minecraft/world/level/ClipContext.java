// Stand-in for Minecraft's ClipContext: only what Baumeister and the launcher call.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
	public enum Block { COLLIDER, OUTLINE }

	public enum Fluid { NONE, ANY }

	/**
	 * Tests whole blocks by their flags, while Minecraft tests the block's collision or outline
	 * shape.
	 */
	boolean hits(BlockState state) {
		if (fluid == Fluid.ANY && !state.getFluidState().isEmpty()) return true;
		if (state.isAir() || state.getBlock().invisible) return false;
		return block == Block.OUTLINE ? state.getFluidState().isEmpty() || !state.canBeReplaced()
				: state.getBlock().collision && !state.canBeReplaced();
	}
}
