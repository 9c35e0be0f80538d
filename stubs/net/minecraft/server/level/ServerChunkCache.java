// Stand-in for Minecraft's ServerChunkCache: only what Baumeister and the launcher call.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

public record ServerChunkCache(ServerLevel level) {
	public @Nullable LevelChunk getChunkNow(int x, int z) {
		// Each call builds a new LevelChunk here, while Minecraft returns the loaded one.
		return level.hasChunk(x, z) ? new LevelChunk(level, x, z) : null;
	}

	public boolean hasChunk(int x, int z) {
		return level.hasChunk(x, z);
	}
}
