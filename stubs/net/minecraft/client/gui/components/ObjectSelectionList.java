// Stand-in for Minecraft's ObjectSelectionList: rows from the top, no scrolling; only what Baumeister and the launcher call.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
	protected boolean centerListVertically = true;
	private final int itemHeight;
	private final List<E> children = new ArrayList<>();
	private @Nullable E selected;

	protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(0, y, width, height, Component.empty());
		this.itemHeight = itemHeight;
	}

	public List<E> children() {
		return children;
	}

	protected void replaceEntries(Collection<E> entries) {
		children.clear();
		children.addAll(entries);
		selected = null;
	}

	protected void refreshScrollAmount() {
	}

	public void setSelected(@Nullable E entry) {
		selected = entry;
	}

	public @Nullable E getSelected() {
		return selected;
	}

	public int getRowWidth() {
		return 220;
	}

	public int getRowLeft() {
		return getX() + width / 2 - getRowWidth() / 2;
	}

	protected int scrollBarX() {
		return getRight() - 6;
	}

	private int rowTop(int i) {
		int content = children.size() * itemHeight;
		return (centerListVertically && content < height ? getY() + (height - content) / 2 : getY() + 4) + i * itemHeight;
	}

	private @Nullable E entryAt(double mx, double my) {
		for (int i = 0; i < children.size(); i++) {
			int top = rowTop(i);
			if (top + itemHeight > getBottom()) break;
			if (my >= top && my < top + itemHeight && mx >= getRowLeft() && mx < getRowLeft() + getRowWidth()) return children.get(i);
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || !isMouseOver(event.x(), event.y())) return false;
		E entry = entryAt(event.x(), event.y());
		if (entry == null) return false;
		entry.mouseClicked(event, doubleClick);
		setSelected(entry);
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		graphics.enableScissor(getX(), getY(), getRight(), getBottom());
		E hovered = isMouseOver(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
		// A row that would cross the bottom edge is skipped here, not drawn clipped as in
		// Minecraft.
		for (int i = 0; i < children.size() && rowTop(i) + itemHeight <= getBottom(); i++) {
			Entry<E> e = children.get(i);
			e.x = getRowLeft();
			e.y = rowTop(i);
			e.width = getRowWidth();
			e.height = itemHeight;
			if (e == selected) graphics.outline(e.x, e.y, e.width, e.height, 0xFFFFFFFF);
			e.extractContent(graphics, mouseX, mouseY, e == hovered, a);
		}
		// The bar fills the whole height here, where Minecraft sizes its handle to the visible
		// share.
		if (rowTop(children.size()) > getBottom()) graphics.fill(scrollBarX(), getY(), scrollBarX() + 6, getBottom(), 0xFF808080);
		graphics.disableScissor();
	}

	public abstract static class Entry<E extends Entry<E>> {
		private int x, y, width, height;

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float a);

		public abstract Component getNarration();

		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			return false;
		}

		public int getContentX() { return x + 2; }
		public int getContentWidth() { return width - 4; }
		public int getContentYMiddle() { return y + height / 2; }
	}
}
