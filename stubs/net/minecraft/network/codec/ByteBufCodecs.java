// Stand-in for Minecraft's ByteBufCodecs: only what Baumeister and the launcher call.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.IdMap;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
		int v = value;
		while ((v & ~0x7F) != 0) {
			buf.writeByte(v & 0x7F | 0x80);
			v >>>= 7;
		}
		buf.writeByte(v);
	}, buf -> {
		int v = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new DecoderException("VarInt too big");
			byte b = buf.readByte();
			v |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
	});

	static StreamCodec<ByteBuf, String> stringUtf8(int max) {
		return StreamCodec.of((buf, s) -> {
			if (s.length() > max) throw new EncoderException("String too long (" + s.length() + " > " + max + ")");
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			VAR_INT.encode(buf, bytes.length);
			buf.writeBytes(bytes);
		}, buf -> {
			int length = VAR_INT.decode(buf);
			if (length < 0 || length > 3L * max || length > buf.readableBytes())
				throw new DecoderException("Bad string length " + length);
			String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
			if (s.length() > max) throw new DecoderException("String too long (" + s.length() + " > " + max + ")");
			return s;
		});
	}

	static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return list(Integer.MAX_VALUE);
	}

	static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
		return codec -> StreamCodec.of((buf, list) -> {
			if (list.size() > max) throw new EncoderException("List too long (" + list.size() + " > " + max + ")");
			VAR_INT.encode(buf, list.size());
			for (V v : list) codec.encode(buf, v);
		}, buf -> {
			int size = VAR_INT.decode(buf);
			if (size < 0 || size > max) throw new DecoderException("Bad list size " + size);
			List<V> list = new ArrayList<>(Math.min(size, 65536));
			for (int i = 0; i < size; i++) list.add(codec.decode(buf));
			return list;
		});
	}

	static <T> StreamCodec<ByteBuf, T> idMapper(IdMap<T> map) {
		return StreamCodec.of((buf, v) -> VAR_INT.encode(buf, map.getId(v)), buf -> {
			int id = VAR_INT.decode(buf);
			T v = map.byId(id);
			if (v == null) throw new DecoderException("Unknown id " + id);
			return v;
		});
	}
}
