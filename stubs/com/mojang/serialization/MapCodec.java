// Stand-in for DataFixerUpper's MapCodec: only what Baumeister and the launcher call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, where a MapCodec reads a MapLike and writes through a RecordBuilder, this
 * stub decodes from and encodes into a plain java.util.Map with String keys.
 */
public abstract class MapCodec<A> {
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(this, getter);
	}

	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
			}

			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return self.encode(input, ops, new LinkedHashMap<>()).flatMap(map -> ops.mergeToMap(prefix, map));
			}
		};
	}

	static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue, boolean optional) {
		return new MapCodec<>() {
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null) return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + input.keySet());
				return codec.parse(ops, value).mapError(e -> name + ": " + e);
			}

			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
				if (optional && Objects.equals(input, defaultValue)) return DataResult.success(out);
				return codec.encodeStart(ops, input).mapError(e -> name + ": " + e).map(t -> {
					out.put(name, t);
					return out;
				});
			}
		};
	}
}
