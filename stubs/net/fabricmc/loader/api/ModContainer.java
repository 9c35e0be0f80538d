// Stand-in for Fabric Loader's ModContainer: only what Baumeister and the launcher call.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public final class ModContainer {
	private final Path root;

	ModContainer(Path root) {
		this.root = root;
	}

	public Optional<Path> findPath(String file) {
		Path path = root.resolve(file);
		return Files.exists(path) ? Optional.of(path) : Optional.empty();
	}
}
