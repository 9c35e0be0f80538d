// Stand-in for Minecraft's LevelChunk: only what Baumeister and the launcher call.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record LevelChunk(Level level, int x, int z) {
	public BlockState getBlockState(BlockPos pos) {
		// Reads through the level, not chunk sections.
		return level.getBlockState(pos);
	}
}
