// Stand-in for Minecraft's GameType: only what Baumeister and the launcher call.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
