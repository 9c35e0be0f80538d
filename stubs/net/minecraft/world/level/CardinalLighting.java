// Stand-in for Minecraft's CardinalLighting: only what Baumeister and the launcher call.
package net.minecraft.world.level;

public enum CardinalLighting {
	DEFAULT
}
