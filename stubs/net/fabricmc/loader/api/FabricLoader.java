// Stand-in for Fabric Loader's FabricLoader: only what Baumeister and the launcher call.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	/**
	 * Fabric Loader derives this from the game directory; here it defaults to run/config.
	 */
	private Path configDir = Path.of("run", "config");
	private JsonObject metadata;
	private ModContainer mod;

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return configDir;
	}

	public void setConfigDir(Path configDir) {
		this.configDir = configDir;
	}

	public synchronized JsonObject metadata() {
		if (metadata == null) {
			URL url = FabricLoader.class.getClassLoader().getResource("fabric.mod.json");
			if (url == null) throw new IllegalStateException("fabric.mod.json not on the class path");
			try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				metadata = JsonParser.parseReader(in).getAsJsonObject();
				URI uri = url.toURI();
				if (uri.getScheme().equals("jar")) {
					try {
						FileSystems.newFileSystem(uri, Map.of());
					} catch (FileSystemAlreadyExistsException e) {
						// opened before
					}
				}
				mod = new ModContainer(Path.of(uri).getParent());
			} catch (IOException | java.net.URISyntaxException e) {
				throw new IllegalStateException("fabric.mod.json not readable", e);
			}
		}
		return metadata;
	}

	public Optional<ModContainer> getModContainer(String id) {
		// Only the class path's fabric.mod.json mod is found here; Fabric Loader finds any loaded
		// mod.
		return metadata().get("id").getAsString().equals(id) ? Optional.of(mod) : Optional.empty();
	}
}
