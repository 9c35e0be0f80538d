// Stand-in for Minecraft's PictureInPictureRenderer: draws into its buffer source instead of a texture; only what Baumeister and the launcher call.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.PrintStream;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
	/**
	 * The GUI scale is fixed at 2 here; Minecraft takes it from the window.
	 */
	private static final int GUI_SCALE = 2;
	protected final MultiBufferSource.BufferSource bufferSource;

	protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
		this.bufferSource = bufferSource;
	}

	public abstract Class<T> getRenderStateClass();

	protected abstract void renderToTexture(T state, PoseStack poseStack);

	protected float getTranslateY(int height, int guiScale) {
		return height;
	}

	protected abstract String getTextureLabel();

	// Host hook: draws one state and prints its place and the vertices per render type it emitted.
	public void draw(T state, PrintStream out) {
		int w = (state.x1() - state.x0()) * GUI_SCALE, h = (state.y1() - state.y0()) * GUI_SCALE;
		PoseStack poseStack = new PoseStack();
		poseStack.translate(w / 2f, getTranslateY(h, GUI_SCALE), 0);
		renderToTexture(state, poseStack);
		out.println("pip \"" + getTextureLabel() + "\" " + state.x0() + "," + state.y0() + " " + state.x1() + "," + state.y1());
		bufferSource.counts().forEach((type, n) -> out.println("  vertices " + type + " " + n));
	}
}
