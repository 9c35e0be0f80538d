// Stand-in for Minecraft's KeyMapping: only what Baumeister and the launcher call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private final int key;
	private int clicks;

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}

	/**
	 * The name and category are ignored here; Minecraft keeps each mapping by its name.
	 */
	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.key = key;
		ALL.add(this);
	}

	// Host hook: one press of a key (mouse buttons share the number space) queues a click on every mapping bound to it.
	public static void press(int key) {
		for (KeyMapping m : ALL) if (m.key == key) m.clicks++;
	}

	public boolean consumeClick() {
		if (clicks == 0) return false;
		clicks--;
		return true;
	}

	public boolean isDown() {
		return InputConstants.isKeyDown(null, key);
	}
}
