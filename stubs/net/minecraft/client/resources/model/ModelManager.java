// Stand-in for Minecraft's ModelManager: only what Baumeister and the launcher call.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;

public final class ModelManager {
	private BlockStateModelSet models = new BlockStateModelSet();

	public BlockStateModelSet getBlockStateModelSet() {
		return models;
	}

	// Host hook: a resource reload bakes a new model set.
	public void reload() {
		models = new BlockStateModelSet();
	}
}
