// Stand-in for Minecraft's BlockPos: only what Baumeister and the launcher call.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class BlockPos {
	public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(s -> {
		int[] a = s.toArray();
		return a.length == 3 ? DataResult.success(new BlockPos(a[0], a[1], a[2])) : DataResult.error(() -> "BlockPos needs 3 ints, got " + a.length);
	}, p -> IntStream.of(p.x, p.y, p.z));
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of((buf, p) -> buf.writeLong(p.asLong()), buf -> of(buf.readLong()));

	protected int x, y, z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
	}
	public static int getX(long p) { return (int) (p >> 38); }
	public static int getY(long p) { return (int) (p << 52 >> 52); }
	public static int getZ(long p) { return (int) (p << 26 >> 38); }
	public static BlockPos of(long p) { return new BlockPos(getX(p), getY(p), getZ(p)); }
	public long asLong() { return asLong(x, y, z); }

	public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
	public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
	public BlockPos above() { return above(1); }
	public BlockPos above(int n) { return offset(0, n, 0); }
	public BlockPos below() { return offset(0, -1, 0); }
	public BlockPos immutable() { return this; }

	public double distToCenterSqr(Vec3 p) {
		double dx = x + 0.5 - p.x, dy = y + 0.5 - p.y, dz = z + 0.5 - p.z;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
	/**
	 * This hash comes from the packed long, unlike Minecraft's, which combines x, y and z with the
	 * multiplier 31. Positions far enough apart to wrap in the packing can share a hash, but equal
	 * positions always get equal hashes.
	 */
	@Override public int hashCode() { return Long.hashCode(asLong()); }
	@Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { super(0, 0, 0); }
		public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
		public MutableBlockPos set(long p) { return set(getX(p), getY(p), getZ(p)); }
		public MutableBlockPos setY(int y) { return set(x, y, z); }
		@Override public BlockPos immutable() { return new BlockPos(x, y, z); }
	}
}
