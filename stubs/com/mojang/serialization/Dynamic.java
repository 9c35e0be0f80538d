// Stand-in for DataFixerUpper's Dynamic: only what Baumeister and the launcher call.
package com.mojang.serialization;

public final class Dynamic {
	@SuppressWarnings("unchecked")
	public static <S, T> T convert(DynamicOps<S> inOps, DynamicOps<T> outOps, S input) {
		return inOps == outOps ? (T) input : inOps.convertTo(outOps, input);
	}
}
