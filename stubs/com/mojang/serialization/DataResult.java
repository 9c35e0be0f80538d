// Stand-in for DataFixerUpper's DataResult: only what Baumeister and the launcher call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {
	record Success<R>(R value) implements DataResult<R> {}

	record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
		public String message() { return messageSupplier.get(); }
	}

	static <R> DataResult<R> success(R value) { return new Success<>(value); }
	static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
	static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

	default Optional<R> result() { return this instanceof Success<R> s ? Optional.of(s.value) : Optional.empty(); }

	default Optional<Error<R>> error() { return this instanceof Error<R> e ? Optional.of(e) : Optional.empty(); }

	default Optional<R> resultOrPartial(Consumer<String> onError) {
		if (this instanceof Error<R> e) {
			onError.accept(e.message());
			return e.partialValue;
		}
		return result();
	}

	default R getOrThrow() {
		if (this instanceof Error<R> e) throw new IllegalStateException(e.message());
		return ((Success<R>) this).value;
	}

	default <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
		return flatMap(v -> success(f.apply(v)));
	}

	default <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
		if (this instanceof Success<R> s) return f.apply(s.value);
		Error<R> e = (Error<R>) this;
		Optional<DataResult<R2>> partial = e.partialValue.map(f);
		// Keeps only this error's message; DataFixerUpper appends the message of an error that the
		// function returns for the partial value.
		return new Error<>(e.messageSupplier, partial.flatMap(p -> p instanceof Success<R2> s ? Optional.of(s.value) : ((Error<R2>) p).partialValue));
	}

	default DataResult<R> mapError(Function<String, String> f) {
		return this instanceof Error<R> e ? new Error<>(() -> f.apply(e.message()), e.partialValue) : this;
	}
}
