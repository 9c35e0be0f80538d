// Stand-in for Minecraft's BlockQuadOutput: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.QuadInstance;
import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface BlockQuadOutput {
	void put(float x, float y, float z, BakedQuad quad, QuadInstance instance);
}
