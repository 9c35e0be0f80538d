// Stand-in for Minecraft's PictureInPictureRenderState: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.jspecify.annotations.Nullable;

public interface PictureInPictureRenderState {
	int x0();
	int y0();
	int x1();
	int y1();
	float scale();
	@Nullable ScreenRectangle scissorArea();
	@Nullable ScreenRectangle bounds();

	static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissor) {
		if (scissor != null) {
			int l = Math.max(x0, scissor.left()), t = Math.max(y0, scissor.top());
			int r = Math.min(x1, scissor.left() + scissor.width()), b = Math.min(y1, scissor.top() + scissor.height());
			if (r <= l || b <= t) return null;
			x0 = l; y0 = t; x1 = r; y1 = b;
		}
		return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
	}
}
