// Stand-in for Minecraft's Options: only what Baumeister and the launcher call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class Options {
	private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
	public final KeyMapping keyDebugModifier = new KeyMapping("key.debug.modifier", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F3, GAMEPLAY);
	public boolean hideGui;
	/**
	 * Always true here, while Minecraft reads it from the video settings.
	 */
	private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);

	public OptionInstance<Boolean> ambientOcclusion() {
		return ambientOcclusion;
	}
}
