// Stand-in for DataFixerUpper's RecordCodecBuilder: only what Baumeister and the launcher call.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, where group has overloads for one to sixteen fields and a decode gathers
 * the errors of every failing field, this stub offers groups of only one or thirteen fields, and
 * its decode returns only the first failing field's error, with no partial result.
 */
public final class RecordCodecBuilder<O, F> {
	private final MapCodec<F> codec;
	private final Function<O, F> getter;

	public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
		this.codec = codec;
		this.getter = getter;
	}

	public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
		return builder.apply(new Instance<>()).codec();
	}

	public static final class Instance<O> {
		public <T1> Product1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
			return new Product1<>(new Product<>(f1));
		}

		public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> Product13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(
				RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
				RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8,
				RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12,
				RecordCodecBuilder<O, T13> f13) {
			return new Product13<>(new Product<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13));
		}
	}

	public interface Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13);
	}

	public record Product1<O, T1>(Product<O> fields) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> i, Function<T1, O> f) {
			return fields.make(v -> f.apply((T1) v[0]));
		}
	}

	public record Product13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>(Product<O> fields) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> i, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> f) {
			return fields.make(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
					(T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12]));
		}
	}

	static final class Product<O> {
		private final RecordCodecBuilder<O, ?>[] fields;

		@SafeVarargs
		Product(RecordCodecBuilder<O, ?>... fields) {
			this.fields = fields;
		}

		MapCodec<O> make(Function<Object[], O> constructor) {
			return new MapCodec<>() {
				public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
					Object[] values = new Object[fields.length];
					for (int n = 0; n < fields.length; n++) {
						DataResult<?> r = fields[n].codec.decode(ops, input);
						if (r.error().isPresent()) return DataResult.error(r.error().get().messageSupplier());
						values[n] = r.getOrThrow();
					}
					return DataResult.success(constructor.apply(values));
				}

				public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
					for (RecordCodecBuilder<O, ?> field : fields) {
						DataResult<Map<String, T>> r = field.encode(input, ops, out);
						if (r.error().isPresent()) return r;
					}
					return DataResult.success(out);
				}
			};
		}
	}

	private <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
		return codec.encode(getter.apply(input), ops, out);
	}
}
