// Stand-in for Minecraft's NbtIo: only what Baumeister and the launcher call. Reads and writes gzip-compressed binary NBT.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
	public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			return readCompressed(in, accounter);
		}
	}

	public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
		DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
		byte type = data.readByte();
		if (type != 10) throw new IOException("NBT file does not start with a compound, but with type " + type);
		data.readUTF();
		return (CompoundTag) read(data, type, accounter, 0);
	}

	public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
		// Creates missing parent folders first, which the game's writeCompressed does not do;
		// there, a missing folder makes the write fail.
		Files.createDirectories(file.toAbsolutePath().getParent());
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
			out.writeByte(10);
			out.writeUTF("");
			write(out, tag);
		}
	}

	/**
	 * Charges the accounter roughly the bytes read from the stream, whereas the game's NbtIo
	 * charges estimated in-memory sizes per tag, so one limit admits different amounts of data
	 * here.
	 */
	private static Tag read(DataInput in, byte type, NbtAccounter acc, int depth) throws IOException {
		if (depth > 512) throw new RuntimeException("NBT data nested deeper than 512 levels");
		switch (type) {
			case 1 -> { acc.accountBytes(1); return new ByteTag(in.readByte()); }
			case 2 -> { acc.accountBytes(2); return new ShortTag(in.readShort()); }
			case 3 -> { acc.accountBytes(4); return new IntTag(in.readInt()); }
			case 4 -> { acc.accountBytes(8); return new LongTag(in.readLong()); }
			case 5 -> { acc.accountBytes(4); return new FloatTag(in.readFloat()); }
			case 6 -> { acc.accountBytes(8); return new DoubleTag(in.readDouble()); }
			case 7 -> {
				byte[] a = new byte[length(in, acc, 1)];
				in.readFully(a);
				return new ByteArrayTag(a);
			}
			case 8 -> { return new StringTag(string(in, acc)); }
			case 9 -> {
				byte elementType = in.readByte();
				int n = length(in, acc, 0);
				if (n > 0 && elementType == 0) throw new IOException("NBT list holds elements but names no element type");
				ListTag list = new ListTag();
				for (int i = 0; i < n; i++) list.add(read(in, elementType, acc, depth + 1));
				return list;
			}
			case 10 -> {
				CompoundTag c = new CompoundTag();
				for (byte t; (t = in.readByte()) != 0; ) {
					acc.accountBytes(1);
					String key = string(in, acc);
					c.put(key, read(in, t, acc, depth + 1));
				}
				return c;
			}
			case 11 -> {
				int[] a = new int[length(in, acc, 4)];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new IntArrayTag(a);
			}
			case 12 -> {
				long[] a = new long[length(in, acc, 8)];
				for (int i = 0; i < a.length; i++) a[i] = in.readLong();
				return new LongArrayTag(a);
			}
			default -> throw new IOException("Invalid tag type " + type);
		}
	}

	private static int length(DataInput in, NbtAccounter acc, int elementSize) throws IOException {
		int n = in.readInt();
		if (n < 0) throw new IOException("Negative length " + n);
		acc.accountBytes(4 + (long) n * elementSize);
		return n;
	}

	private static String string(DataInput in, NbtAccounter acc) throws IOException {
		String s = in.readUTF();
		acc.accountBytes(2 + s.length());
		return s;
	}

	private static void write(DataOutput out, Tag tag) throws IOException {
		switch (tag) {
			case ByteTag t -> out.writeByte(t.value());
			case ShortTag t -> out.writeShort(t.value());
			case IntTag t -> out.writeInt(t.value());
			case LongTag t -> out.writeLong(t.value());
			case FloatTag t -> out.writeFloat(t.value());
			case DoubleTag t -> out.writeDouble(t.value());
			case ByteArrayTag t -> {
				out.writeInt(t.value().length);
				out.write(t.value());
			}
			case StringTag t -> out.writeUTF(t.value());
			case ListTag t -> {
				byte type = t.isEmpty() ? 0 : t.get(0).getId();
				for (Tag e : t) if (e.getId() != type) throw new IOException("ListTag with mixed types " + type + " and " + e.getId());
				out.writeByte(type);
				out.writeInt(t.size());
				for (Tag e : t) write(out, e);
			}
			case CompoundTag t -> {
				for (var e : t.tags.entrySet()) {
					out.writeByte(e.getValue().getId());
					out.writeUTF(e.getKey());
					write(out, e.getValue());
				}
				out.writeByte(0);
			}
			case IntArrayTag t -> {
				out.writeInt(t.value().length);
				for (int v : t.value()) out.writeInt(v);
			}
			case LongArrayTag t -> {
				out.writeInt(t.value().length);
				for (long v : t.value()) out.writeLong(v);
			}
			default -> throw new IOException("Cannot write " + tag);
		}
	}
}
