// Stand-in for Minecraft's ServerLevel: only what Baumeister and the launcher call.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
	public record RespawnData(BlockPos pos) {
	}

	private final MinecraftServer server;
	private final ResourceKey<Level> dimension;
	private final Long2ObjectOpenHashMap<BlockState> changed = new Long2ObjectOpenHashMap<>();
	private final WorldBorder border = new WorldBorder();
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DimensionDataStorage dataStorage;
	private final Path blocksFile;
	private Holder<Biome> biome;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
		this.server = server;
		this.dimension = dimension;
		dataStorage = new DimensionDataStorage(worldDir.resolve(dimension.identifier().getPath()).resolve("data"));
		blocksFile = worldDir.resolve(dimension.identifier().getPath()).resolve("blocks.dat");
		setBiome(Biomes.PLAINS);
		if (Files.exists(blocksFile)) loadBlocks();
	}

	// The blocks that differ from the flat ground are kept in the world folder, so a restart finds the same world.
	public void save() {
		dataStorage.saveAll();
		List<BlockState> palette = new ArrayList<>();
		Map<BlockState, Integer> index = new HashMap<>();
		long[] positions = new long[changed.size()];
		int[] states = new int[changed.size()];
		int i = 0;
		for (var e : changed.long2ObjectEntrySet()) {
			positions[i] = e.getLongKey();
			states[i++] = index.computeIfAbsent(e.getValue(), state -> { palette.add(state); return palette.size() - 1; });
		}
		CompoundTag root = new CompoundTag();
		root.put("palette", BlockState.CODEC.listOf().encodeStart(NbtOps.INSTANCE, palette).getOrThrow());
		root.put("positions", new LongArrayTag(positions));
		root.put("states", new IntArrayTag(states));
		try {
			NbtIo.writeCompressed(root, blocksFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void loadBlocks() {
		try {
			CompoundTag root = NbtIo.readCompressed(blocksFile, NbtAccounter.unlimitedHeap());
			List<BlockState> palette = BlockState.CODEC.listOf().parse(NbtOps.INSTANCE, root.get("palette")).getOrThrow();
			long[] positions = ((LongArrayTag) root.get("positions")).value();
			int[] states = ((IntArrayTag) root.get("states")).value();
			for (int i = 0; i < positions.length; i++) changed.put(positions[i], palette.get(states[i]));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * Fixed flat layers replace generated terrain: bedrock at -64, stone up to 60, dirt up to 63,
	 * grass at 64 and air above.
	 */
	private static BlockState ground(int y) {
		return (y == -64 ? Blocks.BEDROCK : y <= 60 ? Blocks.STONE : y <= 63 ? Blocks.DIRT : y == 64 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return Blocks.VOID_AIR.defaultBlockState();
		BlockState state = changed.get(pos.asLong());
		return state != null ? state : ground(pos.getY());
	}

	/**
	 * The flags argument is ignored here, so no neighbour updates or client sync happen, which
	 * Minecraft drives from these flags.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (pos.getY() < getMinY() || pos.getY() > getMaxY() || getBlockState(pos) == state) return false;
		if (state == ground(pos.getY())) changed.remove(pos.asLong());
		else changed.put(pos.asLong(), state);
		return true;
	}

	/**
	 * A fixed square of chunks from -8 to 7 on each axis always counts as loaded, whereas
	 * Minecraft loads chunks as needed.
	 */
	public boolean hasChunk(int x, int z) {
		return x >= -8 && x <= 7 && z >= -8 && z <= 7;
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	public WorldBorder getWorldBorder() {
		return border;
	}

	public boolean mayInteract(ServerPlayer player, BlockPos pos) {
		return border.isWithinBounds(pos) && !server.isUnderSpawnProtection(this, pos, player);
	}

	/**
	 * The respawn point is fixed at 0, 65, 0 here, while Minecraft keeps a spawn point that can be
	 * changed.
	 */
	public RespawnData getRespawnData() {
		return new RespawnData(new BlockPos(0, 65, 0));
	}

	/**
	 * One biome covers the whole level here, while Minecraft looks the biome up by position.
	 */
	@Override
	public Holder<Biome> getBiome(BlockPos pos) {
		return biome;
	}

	public void setBiome(ResourceKey<Biome> key) {
		Biome value = Biomes.REGISTRY.getValue(key.identifier());
		biome = new Holder.Reference<>(key, value != null ? value : new Biome());
	}

	public List<ServerPlayer> players() {
		return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}
}
