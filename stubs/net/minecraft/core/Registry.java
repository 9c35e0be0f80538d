// Stand-in for Minecraft's Registry: only what Baumeister and the launcher call.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

public class Registry<T> implements HolderLookup<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final @Nullable Identifier defaultId;
	private final Map<Identifier, T> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> byValue = new IdentityHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key, @Nullable String defaultPath) {
		this.key = key;
		defaultId = defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath);
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	/**
	 * A repeated id or value silently replaces the earlier mapping here, where Minecraft throws.
	 */
	public T register(Identifier id, T value) {
		byId.put(id, value);
		byValue.put(value, id);
		return value;
	}

	public boolean containsKey(Identifier id) {
		return byId.containsKey(id);
	}

	public @Nullable T getValue(@Nullable Identifier id) {
		T value = byId.get(id);
		return value != null || defaultId == null ? value : byId.get(defaultId);
	}

	/**
	 * This gives null for unregistered values even when there is a default. Minecraft's defaulted
	 * registry gives the default id.
	 */
	public @Nullable Identifier getKey(T value) {
		return byValue.get(value);
	}

	public Iterable<Identifier> keySet() {
		return byId.keySet();
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		T value = byId.get(key.identifier());
		return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
	}
}
