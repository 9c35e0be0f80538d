// Stand-in for Minecraft's Biome: only what Baumeister and the launcher call.
package net.minecraft.world.level.biome;

public final class Biome {
}
