// Stand-in for Minecraft's NbtOps: only what Baumeister and the launcher call. DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	public Tag empty() { return EndTag.INSTANCE; }
	public Tag createByte(byte value) { return new ByteTag(value); }
	public Tag createShort(short value) { return new ShortTag(value); }
	public Tag createInt(int value) { return new IntTag(value); }
	public Tag createLong(long value) { return new LongTag(value); }
	public Tag createFloat(float value) { return new FloatTag(value); }
	public Tag createDouble(double value) { return new DoubleTag(value); }
	public Tag createString(String value) { return new StringTag(value); }

	public Tag createByteList(ByteBuffer value) {
		byte[] a = new byte[value.remaining()];
		value.duplicate().get(a);
		return new ByteArrayTag(a);
	}

	public Tag createIntList(IntStream value) { return new IntArrayTag(value.toArray()); }
	public Tag createLongList(LongStream value) { return new LongArrayTag(value.toArray()); }

	public Tag createList(Stream<Tag> values) {
		ListTag list = new ListTag();
		values.forEach(list::add);
		return list;
	}

	public Tag createMap(Map<String, Tag> entries) {
		CompoundTag c = new CompoundTag();
		entries.forEach(c::put);
		return c;
	}

	public DataResult<Number> getNumberValue(Tag input) {
		return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
	}

	public DataResult<String> getStringValue(Tag input) {
		return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
	}

	/**
	 * Only an IntArrayTag is accepted, unlike Minecraft, which falls back to reading a list of
	 * numbers.
	 */
	public DataResult<IntStream> getIntStream(Tag input) {
		return input instanceof IntArrayTag t ? DataResult.success(Arrays.stream(t.value())) : DataResult.error(() -> "Not an int array: " + input);
	}

	/**
	 * The same holds for LongArrayTag: no fallback to a list of numbers, unlike Minecraft.
	 */
	public DataResult<LongStream> getLongStream(Tag input) {
		return input instanceof LongArrayTag t ? DataResult.success(Arrays.stream(t.value())) : DataResult.error(() -> "Not a long array: " + input);
	}

	public DataResult<Consumer<Consumer<Tag>>> getList(Tag input) {
		return input instanceof ListTag l ? DataResult.success(l::forEach) : DataResult.error(() -> "Not a list: " + input);
	}

	public DataResult<Map<String, Tag>> getMap(Tag input) {
		return input instanceof CompoundTag c ? DataResult.success(c.tags) : DataResult.error(() -> "Not a map: " + input);
	}

	public DataResult<Tag> mergeToMap(Tag prefix, Map<String, Tag> entries) {
		if (prefix == EndTag.INSTANCE) return DataResult.success(createMap(entries));
		if (!(prefix instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + prefix);
		CompoundTag merged = c.copy();
		entries.forEach(merged::put);
		return DataResult.success(merged);
	}

	public <U> U convertTo(DynamicOps<U> out, Tag input) {
		return switch (input) {
			case ByteTag t -> out.createByte(t.value());
			case ShortTag t -> out.createShort(t.value());
			case IntTag t -> out.createInt(t.value());
			case LongTag t -> out.createLong(t.value());
			case FloatTag t -> out.createFloat(t.value());
			case DoubleTag t -> out.createDouble(t.value());
			case StringTag t -> out.createString(t.value());
			case ByteArrayTag t -> out.createByteList(ByteBuffer.wrap(t.value()));
			case IntArrayTag t -> out.createIntList(Arrays.stream(t.value()));
			case LongArrayTag t -> out.createLongList(Arrays.stream(t.value()));
			case ListTag t -> out.createList(t.stream().map(e -> convertTo(out, e)));
			case CompoundTag t -> {
				Map<String, U> map = new LinkedHashMap<>();
				t.tags.forEach((k, v) -> map.put(k, convertTo(out, v)));
				yield out.createMap(map);
			}
			default -> out.empty();
		};
	}
}
