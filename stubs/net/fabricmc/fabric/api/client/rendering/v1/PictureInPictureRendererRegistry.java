// Stand-in for Fabric API's PictureInPictureRendererRegistry: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public final class PictureInPictureRendererRegistry {
	public interface Factory {
		PictureInPictureRenderer<?> create(Context context);
	}

	public record Context(MultiBufferSource.BufferSource bufferSource) {}

	private static final List<Factory> FACTORIES = new ArrayList<>();

	public static void register(Factory factory) {
		FACTORIES.add(factory);
	}

	// Host hook: the renderer registered for the state's class draws it into a fresh buffer source.
	@SuppressWarnings("unchecked")
	public static void draw(PictureInPictureRenderState state, PrintStream out) {
		for (Factory f : FACTORIES) {
			var r = (PictureInPictureRenderer<PictureInPictureRenderState>) f.create(new Context(new MultiBufferSource.BufferSource()));
			if (r.getRenderStateClass() == state.getClass()) r.draw(state, out);
		}
	}
}
