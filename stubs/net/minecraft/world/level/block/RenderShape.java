// Stand-in for Minecraft's RenderShape: only what Baumeister and the launcher call.
package net.minecraft.world.level.block;

public enum RenderShape {
	INVISIBLE, MODEL
}
