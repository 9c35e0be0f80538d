// Stand-in for Minecraft's Level: only what Baumeister and the launcher call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));

	public abstract ResourceKey<Level> dimension();

	public abstract Holder<Biome> getBiome(BlockPos pos);

	public RegistryAccess registryAccess() {
		return RegistryAccess.INSTANCE;
	}

	/**
	 * Every level spans -64 to 319 here, while Minecraft takes the range from the dimension type
	 * and gives the nether 0 to 255.
	 */
	@Override
	public int getMinY() {
		return -64;
	}

	@Override
	public int getHeight() {
		return 384;
	}

	/**
	 * Each hit counts as the whole cell here, while Minecraft intersects the block shapes.
	 */
	public BlockHitResult clip(ClipContext c) {
		Vec3 a = c.from(), b = c.to();
		double[] d = {b.x - a.x, b.y - a.y, b.z - a.z}, start = {a.x, a.y, a.z}, next = new double[3], delta = new double[3];
		int[] p = {(int) Math.floor(a.x), (int) Math.floor(a.y), (int) Math.floor(a.z)}, step = new int[3];
		for (int i = 0; i < 3; i++) {
			step[i] = d[i] > 0 ? 1 : -1;
			delta[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[i]);
			next[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : (d[i] > 0 ? p[i] + 1 - start[i] : start[i] - p[i]) * delta[i];
		}
		double t = 0;
		while (t <= 1) {
			BlockPos pos = new BlockPos(p[0], p[1], p[2]);
			if (c.hits(getBlockState(pos))) return new BlockHitResult(pos, false);
			int i = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
			t = next[i];
			next[i] += delta[i];
			p[i] += step[i];
		}
		return new BlockHitResult(new BlockPos(p[0], p[1], p[2]), true);
	}
}
