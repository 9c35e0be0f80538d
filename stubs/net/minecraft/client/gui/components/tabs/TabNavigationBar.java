// Stand-in for Minecraft's TabNavigationBar: one button per tab across the top; only what Baumeister and the launcher call.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class TabNavigationBar extends AbstractWidget {
	private final TabManager tabManager;
	private final List<Tab> tabs;
	private int tabX, tabWidth;

	private TabNavigationBar(TabManager tabManager, int width, List<Tab> tabs) {
		super(0, 0, width, 24, Component.empty());
		this.tabManager = tabManager;
		this.tabs = tabs;
	}

	public static Builder builder(TabManager tabManager, int width) {
		return new Builder(tabManager, width);
	}

	public void arrangeElements() {
		tabWidth = Math.min(130, (Math.min(400, width) - 28) / tabs.size());
		tabX = (width - tabWidth * tabs.size()) / 2;
	}

	/**
	 * Clicks are the only way to switch tabs here, because this stub has no key handling. In
	 * Minecraft, holding Ctrl with Tab or a digit key also switches tabs.
	 */
	@Override
	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
		int i = (int) Math.floor((event.x() - tabX) / tabWidth);
		if (i >= 0 && i < tabs.size()) tabManager.setCurrentTab(tabs.get(i), true);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		Font font = Minecraft.getInstance().font;
		for (int i = 0; i < tabs.size(); i++) {
			int mid = tabX + i * tabWidth + tabWidth / 2;
			boolean current = tabs.get(i) == tabManager.getCurrentTab();
			Component title = tabs.get(i).getTabTitle();
			graphics.centeredText(font, title, mid, 8, current ? 0xFFFFFFFF : 0xFFA0A0A0);
			if (current) graphics.fill(mid - font.width(title) / 2, 18, mid + font.width(title) / 2, 19, 0xFFFFFFFF);
		}
	}

	public static class Builder {
		private final TabManager tabManager;
		private final int width;
		private final List<Tab> tabs = new ArrayList<>();

		Builder(TabManager tabManager, int width) {
			this.tabManager = tabManager;
			this.width = width;
		}

		public Builder addTabs(Tab... tabs) {
			this.tabs.addAll(List.of(tabs));
			return this;
		}

		public TabNavigationBar build() {
			return new TabNavigationBar(tabManager, width, tabs);
		}
	}
}
