// Stand-in for DataFixerUpper's DynamicOps: only what Baumeister, the stand-in codecs and the launcher call.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Every method is abstract; DataFixerUpper supplies defaults for ones like createByte and
 * getIntStream.
 */
public interface DynamicOps<T> {
	T empty();

	T createByte(byte value);
	T createShort(short value);
	T createInt(int value);
	T createLong(long value);
	T createFloat(float value);
	T createDouble(double value);
	T createString(String value);
	T createByteList(ByteBuffer value);
	T createIntList(IntStream value);
	T createLongList(LongStream value);
	T createList(Stream<T> values);
	T createMap(Map<String, T> entries);

	DataResult<Number> getNumberValue(T input);
	DataResult<String> getStringValue(T input);
	DataResult<IntStream> getIntStream(T input);
	DataResult<LongStream> getLongStream(T input);
	DataResult<Consumer<Consumer<T>>> getList(T input);
	DataResult<Map<String, T>> getMap(T input);

	DataResult<T> mergeToMap(T prefix, Map<String, T> entries);

	<U> U convertTo(DynamicOps<U> outOps, T input);
}
