// Stand-in for Fabric API's LevelRenderContext: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;

public record LevelRenderContext(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, LevelRenderState levelState) {
}
