// Stand-in for Minecraft's InputConstants: only what Baumeister and the launcher call.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
	public static final int KEY_ESCAPE = 256, KEY_LCONTROL = 341, KEY_RCONTROL = 345;
	private static final Set<Integer> DOWN = new HashSet<>();

	public enum Type { KEYSYM, MOUSE }

	/**
	 * The window is ignored and only keys set by setDown count. The real call asks GLFW.
	 */
	public static boolean isKeyDown(Window window, int key) {
		return DOWN.contains(key);
	}

	public static void setDown(int key, boolean down) {
		if (down) DOWN.add(key); else DOWN.remove(key);
	}
}
