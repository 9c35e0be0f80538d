// Stand-in for Minecraft's ClientLevel: a view of the level the integrated server's player is in; only what Baumeister and the launcher call.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientLevel extends Level {
	private final ServerPlayer player;

	public ClientLevel(ServerPlayer player) {
		this.player = player;
	}

	@Override
	public ResourceKey<Level> dimension() {
		return player.level().dimension();
	}

	@Override
	public Holder<Biome> getBiome(BlockPos pos) {
		return player.level().getBiome(pos);
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return player.level().getBlockState(pos);
	}

	public ServerChunkCache getChunkSource() {
		return player.level().getChunkSource();
	}
}
