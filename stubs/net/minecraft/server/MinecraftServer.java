// Stand-in for Minecraft's MinecraftServer: only what Baumeister and the launcher call.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private int tickCount;
	private int spawnProtection;

	public MinecraftServer(Path worldDir) {
		for (ResourceKey<Level> key : new ResourceKey[] {Level.OVERWORLD, Level.NETHER}) levels.put(key, new ServerLevel(this, key, worldDir));
	}

	public Collection<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
		return levels.get(key);
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public int getTickCount() {
		return tickCount;
	}

	public void advanceTick() {
		tickCount++;
	}

	public void saveAll() {
		for (ServerLevel level : levels.values()) level.save();
	}

	public void setSpawnProtectionRadius(int radius) {
		spawnProtection = radius;
	}

	/**
	 * Any level is protected here, whereas Minecraft protects only the overworld on a dedicated
	 * server and never on the base server class.
	 */
	public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, ServerPlayer player) {
		BlockPos spawn = level.getRespawnData().pos();
		return spawnProtection > 0 && player.permissions().level() < 2
				&& Math.max(Math.abs(pos.getX() - spawn.getX()), Math.abs(pos.getZ() - spawn.getZ())) <= spawnProtection;
	}
}
