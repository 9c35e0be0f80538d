// Stand-in for Minecraft's StringSplitter (Font's line breaker, fixed-width glyphs): only what Baumeister and the launcher call.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
	private final int glyphWidth;

	public StringSplitter(int glyphWidth) {
		this.glyphWidth = glyphWidth;
	}

	public List<FormattedText> splitLines(String text, int width, Style style) {
		// Each character counts as one fixed glyph width here, where Minecraft measures each
		// glyph's own width.
		int max = Math.max(1, width / glyphWidth);
		List<FormattedText> lines = new ArrayList<>();
		for (String rest : text.split("\n", -1)) {
			while (rest.length() > max) {
				int space = rest.lastIndexOf(' ', max);
				int end = space > 0 ? space : max;
				lines.add(Component.literal(rest.substring(0, end)));
				rest = rest.substring(space > 0 ? end + 1 : end);
			}
			lines.add(Component.literal(rest));
		}
		return lines;
	}
}
