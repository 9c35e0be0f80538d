// Stand-in for Minecraft's BoundingBox: only what Baumeister and the launcher call.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/**
 * Corners are inclusive: boxes that only touch still intersect, and a one-block box centres on
 * itself.
 */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
	public BoundingBox(BlockPos p) {
		this(p.getX(), p.getY(), p.getZ(), p.getX(), p.getY(), p.getZ());
	}

	public BlockPos getCenter() {
		return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
	}

	public boolean intersects(BoundingBox o) {
		return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
	}
}
