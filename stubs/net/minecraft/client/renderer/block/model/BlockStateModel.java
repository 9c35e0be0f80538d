// Stand-in for Minecraft's BlockStateModel: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;

public record BlockStateModel(List<BakedQuad> quads) {
}
