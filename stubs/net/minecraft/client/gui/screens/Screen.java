// Stand-in for Minecraft's Screen: only what Baumeister and the launcher call.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width, height;
	private final List<AbstractWidget> children = new ArrayList<>();
	private @Nullable AbstractWidget focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		children.clear();
		focused = null;
		init();
	}

	protected void init() {
	}

	public void tick() {
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void onClose() {
		Minecraft.getInstance().setScreen(null);
	}

	public List<AbstractWidget> children() {
		return children;
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	protected void setInitialFocus(AbstractWidget widget) {
		setFocused(widget);
	}

	private void setFocused(@Nullable AbstractWidget widget) {
		if (focused != null) focused.setFocused(false);
		focused = widget;
		if (widget != null) widget.setFocused(true);
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		for (AbstractWidget w : children) w.extractRenderState(graphics, mouseX, mouseY, a);
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget w : List.copyOf(children)) {
			if (w.mouseClicked(event, doubleClick)) {
				setFocused(w);
				dragging = event.button() == 0;
				return true;
			}
		}
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return dragging && focused != null && focused.mouseDragged(event, dx, dy);
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		if (!dragging || event.button() != 0) return false;
		dragging = false;
		return focused != null && focused.mouseReleased(event);
	}

	public boolean keyPressed(int key) {
		// Escape always closes the screen here. Minecraft first asks shouldCloseOnEsc, which a
		// screen can override, and also moves focus with Tab and the arrow keys.
		if (key == 256) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(key);
	}

	public boolean charTyped(char c) {
		return focused != null && focused.charTyped(c);
	}
}
