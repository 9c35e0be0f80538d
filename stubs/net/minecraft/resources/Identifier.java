// Stand-in for Minecraft's Identifier: only what Baumeister and the launcher call.
package net.minecraft.resources;

import org.jspecify.annotations.Nullable;

public record Identifier(String namespace, String path) {
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		// Minecraft throws its own exception type here, not IllegalArgumentException.
		if (!valid(namespace, false) || !valid(path, true)) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return fromNamespaceAndPath("minecraft", path);
	}

	public static Identifier parse(String text) {
		int c = text.indexOf(':');
		return c < 0 ? withDefaultNamespace(text) : fromNamespaceAndPath(c == 0 ? "minecraft" : text.substring(0, c), text.substring(c + 1));
	}

	public static @Nullable Identifier tryParse(String text) {
		try {
			return parse(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean valid(String s, boolean path) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (!(ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == '_' || ch == '-' || ch == '.' || path && ch == '/')) return false;
		}
		return true;
	}

	public String getNamespace() { return namespace; }
	public String getPath() { return path; }
	@Override public String toString() { return namespace + ":" + path; }
}
