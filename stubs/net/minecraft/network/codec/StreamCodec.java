// Stand-in for Minecraft's StreamCodec: only what Baumeister and the launcher call.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> {
	V decode(B buf);

	void encode(B buf, V value);

	interface CodecOperation<B, S, T> {
		StreamCodec<B, T> apply(StreamCodec<B, S> codec);
	}

	interface F3<A, B, C, R> { R apply(A a, B b, C c); }

	interface F6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }

	interface F10<A, B, C, D, E, F, G, H, I, J, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j); }

	static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
		return new StreamCodec<>() {
			public V decode(B buf) { return decoder.apply(buf); }
			public void encode(B buf, V value) { encoder.accept(buf, value); }
		};
	}

	static <B, V> StreamCodec<B, V> unit(V value) {
		// Encoding ignores the value here, while Minecraft's unit codec throws when asked to
		// encode anything other than the expected value.
		return of((buf, v) -> {}, buf -> value);
	}

	default <R> StreamCodec<B, R> map(Function<? super V, ? extends R> to, Function<? super R, ? extends V> from) {
		return of((buf, r) -> encode(buf, from.apply(r)), buf -> to.apply(decode(buf)));
	}

	default <R> StreamCodec<B, R> apply(CodecOperation<B, V, R> operation) {
		return operation.apply(this);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... parts) {
		return of((buf, value) -> {
			for (int i = 0; i < parts.length; i += 2) ((StreamCodec) parts[i]).encode(buf, ((Function) parts[i + 1]).apply(value));
		}, buf -> {
			Object[] values = new Object[parts.length / 2];
			for (int i = 0; i < parts.length; i += 2) values[i / 2] = ((StreamCodec) parts[i]).decode(buf);
			return make.apply(values);
		});
	}

	static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> make) {
		return fields(a -> make.apply((T1) a[0]), c1, g1);
	}

	static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> make) {
		return fields(a -> make.apply((T1) a[0], (T2) a[1]), c1, g1, c2, g2);
	}

	static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			F3<T1, T2, T3, C> make) {
		return fields(a -> make.apply((T1) a[0], (T2) a[1], (T3) a[2]), c1, g1, c2, g2, c3, g3);
	}

	static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
			StreamCodec<? super B, T6> c6, Function<C, T6> g6, F6<T1, T2, T3, T4, T5, T6, C> make) {
		return fields(a -> make.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]),
				c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6);
	}

	static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> StreamCodec<B, C> composite(
			StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
			StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4,
			StreamCodec<? super B, T5> c5, Function<C, T5> g5, StreamCodec<? super B, T6> c6, Function<C, T6> g6,
			StreamCodec<? super B, T7> c7, Function<C, T7> g7, StreamCodec<? super B, T8> c8, Function<C, T8> g8,
			StreamCodec<? super B, T9> c9, Function<C, T9> g9, StreamCodec<? super B, T10> c10, Function<C, T10> g10,
			F10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, C> make) {
		return fields(a -> make.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6],
				(T8) a[7], (T9) a[8], (T10) a[9]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8, c9, g9, c10, g10);
	}
}
