// Stand-in for Minecraft's QuadInstance: only what Baumeister and the launcher call.
package com.mojang.blaze3d.vertex;

public record QuadInstance(int color) {
	public int getColor(int corner) {
		return color;
	}
}
