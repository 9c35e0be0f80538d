// Stand-in for Minecraft's GuiRenderState: only what Baumeister and the launcher call.
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
	public final List<PictureInPictureRenderState> pictures = new ArrayList<>();

	public void addPicturesInPictureState(PictureInPictureRenderState state) {
		pictures.add(state);
	}
}
