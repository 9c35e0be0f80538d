// Stand-in for Minecraft's Language: only what Baumeister and the launcher call.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Language {
	private static Language instance;
	private final Map<String, String> entries;

	private Language(Map<String, String> entries) {
		this.entries = entries;
	}

	public static synchronized Language getInstance() {
		if (instance == null) {
			// Unlike the game, this reads only this project's en_us.json; without that file, every
			// key is unknown.
			try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/baumeister/lang/en_us.json")) {
				instance = new Language(in == null ? Map.of()
						: new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public boolean has(String key) {
		return entries.containsKey(key);
	}

	public String getOrDefault(String key, String fallback) {
		return entries.getOrDefault(key, fallback);
	}
}
