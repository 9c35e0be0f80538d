// Stand-in for Minecraft's WorldBorder: only what Baumeister and the launcher call.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public final class WorldBorder {
	private double size = 59999968;

	public void setSize(double size) {
		this.size = size;
	}

	public boolean isWithinBounds(BlockPos pos) {
		return pos.getX() + 1 > -size / 2 && pos.getX() < size / 2 && pos.getZ() + 1 > -size / 2 && pos.getZ() < size / 2;
	}
}
