// Stand-in for Minecraft's Component: only what Baumeister and the launcher call.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public class Component implements FormattedText {
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
	final boolean literal;
	final String text;
	final String fallback;
	final Object[] args;

	Component(boolean literal, String text, String fallback, Object[] args) {
		this.literal = literal;
		this.text = text;
		this.fallback = fallback;
		this.args = args;
	}

	public static Component literal(String text) {
		return new Component(true, text, null, new Object[0]);
	}

	public static Component empty() {
		return literal("");
	}

	public static Component translatable(String key, Object... args) {
		return new Component(false, key, null, args);
	}

	public static Component translatableWithFallback(String key, String fallback, Object... args) {
		return new Component(false, key, fallback, args);
	}

	/**
	 * Ignores the style and returns this component unchanged, whereas the game's withStyle applies
	 * it.
	 */
	public Component withStyle(Style style) {
		return this;
	}

	@Override
	public String getString() {
		if (literal) return text;
		String pattern = Language.getInstance().getOrDefault(text, fallback != null ? fallback : text);
		int[] next = {0};
		return ARG.matcher(pattern).replaceAll(m -> {
			if (m.group(2).equals("%")) return "%";
			int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next[0]++;
			if (i < 0 || i >= args.length) return Matcher.quoteReplacement(m.group());
			return Matcher.quoteReplacement(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
		});
	}
}
