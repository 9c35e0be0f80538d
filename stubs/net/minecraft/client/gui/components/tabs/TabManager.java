// Stand-in for Minecraft's TabManager: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import org.jspecify.annotations.Nullable;

public class TabManager {
	private final Consumer<AbstractWidget> addWidget, removeWidget;
	private final Consumer<Tab> onSelected, onDeselected;
	private @Nullable Tab current;

	public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget, Consumer<Tab> onSelected,
			Consumer<Tab> onDeselected) {
		this.addWidget = addWidget;
		this.removeWidget = removeWidget;
		this.onSelected = onSelected;
		this.onDeselected = onDeselected;
	}

	public @Nullable Tab getCurrentTab() {
		return current;
	}

	/**
	 * The playSound flag is ignored here, while Minecraft plays a UI click sound when it is true.
	 */
	public void setCurrentTab(Tab tab, boolean playSound) {
		if (tab == current) return;
		if (current != null) {
			current.visitChildren(removeWidget);
			onDeselected.accept(current);
		}
		current = tab;
		tab.visitChildren(addWidget);
		onSelected.accept(tab);
	}
}
