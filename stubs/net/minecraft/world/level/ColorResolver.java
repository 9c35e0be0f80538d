// Stand-in for Minecraft's ColorResolver: only what Baumeister and the launcher call.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

public interface ColorResolver {
	int getColor(Biome biome, double x, double z);
}
