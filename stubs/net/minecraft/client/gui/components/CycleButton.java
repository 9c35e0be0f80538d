// Stand-in for Minecraft's CycleButton: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
	public interface OnValueChange<T> {
		void onValueChange(CycleButton<T> button, T value);
	}

	private final Component name;
	private final Function<T, Component> toString;
	private final List<T> values;
	private final OnValueChange<T> listener;
	private T value;

	private CycleButton(int x, int y, int w, int h, Component name, Function<T, Component> toString, List<T> values, T value,
			OnValueChange<T> listener) {
		super(x, y, w, h, name);
		this.name = name;
		this.toString = toString;
		this.values = values;
		this.value = value;
		this.listener = listener;
	}

	public static <T> Builder<T> builder(Function<T, Component> toString, T initial) {
		return new Builder<>(toString, initial);
	}

	@Override
	public Component getMessage() {
		return Component.literal(name.getString() + ": " + toString.apply(value).getString());
	}

	@Override
	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
		// Always steps forward here; Minecraft steps backward when Shift is held.
		value = values.get((values.indexOf(value) + 1) % values.size());
		listener.onValueChange(this, value);
	}

	public static class Builder<T> {
		private final Function<T, Component> toString;
		private final T initial;
		private List<T> values;

		Builder(Function<T, Component> toString, T initial) {
			this.toString = toString;
			this.initial = initial;
		}

		@SafeVarargs
		public final Builder<T> withValues(T... values) {
			this.values = List.of(values);
			return this;
		}

		public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> listener) {
			return new CycleButton<>(x, y, w, h, name, toString, values, initial, listener);
		}
	}
}
