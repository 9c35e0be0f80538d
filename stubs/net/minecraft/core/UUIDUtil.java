// Stand-in for Minecraft's UUIDUtil: only what Baumeister and the launcher call.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
	public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(s -> {
		int[] a = s.toArray();
		return a.length == 4
				? DataResult.success(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL))
				: DataResult.error(() -> "UUID needs 4 ints, got " + a.length);
	}, u -> {
		long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
		return IntStream.of((int) (m >> 32), (int) m, (int) (l >> 32), (int) l);
	});
	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
			(buf, u) -> buf.writeLong(u.getMostSignificantBits()).writeLong(u.getLeastSignificantBits()),
			buf -> new UUID(buf.readLong(), buf.readLong()));
}
