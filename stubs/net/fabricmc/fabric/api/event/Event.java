// Stand-in for Fabric API's Event: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	private Event(Function<List<T>, T> invoker) {
		this.invoker = invoker.apply(listeners);
	}

	// The invoker gets the live list of listeners and calls each in turn.
	public static <T> Event<T> create(Function<List<T>, T> invoker) {
		return new Event<>(invoker);
	}

	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}
}
