// Stand-in for Fabric API's HudElementRegistry: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private record Layer(Identifier id, HudElement element) {}

	// Vanilla layers are not rebuilt: they only hold their place in the order (element null).
	private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaHudElements.CHAT, null)));

	public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
		int i = 0;
		while (i < LAYERS.size() && !LAYERS.get(i).id().equals(beforeThis)) i++;
		LAYERS.add(i, new Layer(id, element));
	}

	public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		for (Layer l : LAYERS) if (l.element() != null) l.element().extractRenderState(graphics, deltaTracker);
	}
}
