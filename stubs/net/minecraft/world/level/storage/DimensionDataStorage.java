// Stand-in for Minecraft's DimensionDataStorage: only what Baumeister and the launcher call.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches one object per type, loading the data tag of <path>.dat or else a fresh constructor
 * result; saveAll writes dirty entries only. Unlike Minecraft, dataFixType is ignored, so old
 * files are never upgraded.
 */
public final class DimensionDataStorage {
	private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");
	private final Path dataDir;
	private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

	public DimensionDataStorage(Path dataDir) {
		this.dataDir = dataDir;
	}

	private Path file(SavedDataType<?> type) {
		return dataDir.resolve(type.id().getPath() + ".dat");
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		T data = (T) cache.get(type);
		if (data == null) {
			data = read(type);
			cache.put(type, data);
		}
		return data;
	}

	private <T extends SavedData> T read(SavedDataType<T> type) {
		Path file = file(type);
		if (Files.exists(file)) {
			try {
				Tag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).get("data");
				var read = type.codec().parse(NbtOps.INSTANCE, tag).resultOrPartial(e -> LOGGER.error("Failed to parse saved data {}: {}", type.id(), e));
				if (read.isPresent()) return read.get();
			} catch (IOException e) {
				LOGGER.error("Could not load saved data {}", file, e);
			}
		}
		return type.constructor().get();
	}

	@SuppressWarnings("unchecked")
	public void saveAll() {
		cache.forEach((type, data) -> {
			if (!data.isDirty()) return;
			var encoded = ((SavedDataType<SavedData>) type).codec().encodeStart(NbtOps.INSTANCE, data)
					.resultOrPartial(e -> LOGGER.error("Could not encode saved data {}: {}", type.id(), e));
			if (encoded.isEmpty()) return;
			CompoundTag root = new CompoundTag();
			root.put("data", encoded.get());
			try {
				Files.createDirectories(dataDir);
				NbtIo.writeCompressed(root, file(type));
				data.setDirty(false);
			} catch (IOException e) {
				LOGGER.error("Could not save data {}", type.id(), e);
			}
		});
	}
}
