// Stand-in for Minecraft's LevelLightEngine: only what Baumeister and the launcher call.
package net.minecraft.world.level.lighting;

public final class LevelLightEngine {
	public static final LevelLightEngine EMPTY = new LevelLightEngine();
}
