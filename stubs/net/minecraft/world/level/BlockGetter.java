// Stand-in for Minecraft's BlockGetter: only what Baumeister and the launcher call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jspecify.annotations.Nullable;

public interface BlockGetter {
	BlockState getBlockState(BlockPos pos);

	default FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	default @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		// Always null here, so no block entities are ever seen, unlike Minecraft.
		return null;
	}

	int getHeight();

	int getMinY();

	default int getMaxY() {
		return getMinY() + getHeight() - 1;
	}
}
