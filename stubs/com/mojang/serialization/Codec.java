// Stand-in for DataFixerUpper's Codec: only what Baumeister and the launcher call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> {
	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	Codec<String> STRING = of(DynamicOps::createString, DynamicOps::getStringValue);
	Codec<Integer> INT = of(DynamicOps::createInt, Codec::readInt);
	Codec<IntStream> INT_STREAM = of(DynamicOps::createIntList, DynamicOps::getIntStream);
	Codec<LongStream> LONG_STREAM = of(DynamicOps::createLongList, DynamicOps::getLongStream);

	interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }
	interface Reader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }

	private static <T> DataResult<Integer> readInt(DynamicOps<T> ops, T input) {
		return ops.getNumberValue(input).map(Number::intValue);
	}

	private static <A> Codec<A> of(Writer<A> writer, Reader<A> reader) {
		return new Codec<>() {
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return reader.read(ops, input).map(a -> Pair.of(a, ops.empty()));
			}

			// Drops prefix and returns the bare value; DataFixerUpper's primitive codecs merge
			// into the prefix.
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return DataResult.success(writer.write(ops, input));
			}
		};
	}

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(b -> Pair.of((B) b, p.getSecond())));
			}

			public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) {
				return self.encode(from.apply(input), ops, prefix);
			}
		};
	}

	default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
	}

	default Codec<A> validate(Function<A, DataResult<A>> check) {
		return comapFlatMap(check, a -> a);
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getList(input).flatMap(reader -> {
					List<A> list = new ArrayList<>();
					List<String> errors = new ArrayList<>();
					reader.accept(t -> self.parse(ops, t).resultOrPartial(errors::add).ifPresent(list::add));
					Pair<List<A>, T> result = Pair.of(list, ops.empty());
					return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
				});
			}

			// Also drops prefix, which DataFixerUpper's list codec builds the new list onto.
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> out = new ArrayList<>();
				for (A a : input) {
					DataResult<T> r = self.encodeStart(ops, a);
					if (r.error().isPresent()) return DataResult.error(r.error().get().messageSupplier());
					out.add(r.getOrThrow());
				}
				return DataResult.success(ops.createList(out.stream()));
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		return MapCodec.field(name, this, null, false);
	}

	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return MapCodec.field(name, this, defaultValue, true);
	}
}
