// Stand-in for Minecraft's BlockAndTintGetter: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
	CardinalLighting cardinalLighting();

	LevelLightEngine getLightEngine();

	int getBlockTint(BlockPos pos, ColorResolver resolver);
}
