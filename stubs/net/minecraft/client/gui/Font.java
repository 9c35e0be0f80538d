// Stand-in for Minecraft's Font: fixed-width plain metrics (every glyph 6 wide, lines 9 high); only what Baumeister and the launcher call.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	private static final int GLYPH = 6;
	public final int lineHeight = 9;
	private final StringSplitter splitter = new StringSplitter(GLYPH);

	public int width(String text) {
		return text.length() * GLYPH;
	}

	public int width(FormattedText text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	public String plainSubstrByWidth(String text, int width) {
		return text.substring(0, Math.min(text.length(), Math.max(0, width / GLYPH)));
	}

	public List<FormattedCharSequence> split(FormattedText text, int width) {
		// Styles are dropped here and lines hold plain text, where Minecraft keeps each run's
		// style.
		return splitter.splitLines(text.getString(), width, Style.EMPTY).stream()
				.map(l -> new FormattedCharSequence(l.getString())).toList();
	}

	public StringSplitter getSplitter() {
		return splitter;
	}
}
