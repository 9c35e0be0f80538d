// Stand-in for Minecraft's AbstractWidget: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	public boolean visible = true;
	public boolean active = true;
	private int x, y;
	protected int width, height;
	private Component message;
	private boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getRight() { return x + width; }
	public int getBottom() { return y + height; }
	public void setX(int x) { this.x = x; }
	public Component getMessage() { return message; }
	public void setMessage(Component message) { this.message = message; }
	public boolean isFocused() { return focused; }
	public void setFocused(boolean focused) { this.focused = focused; }

	public boolean isMouseOver(double mx, double my) {
		return visible && mx >= x && my >= y && mx < x + width && my < y + height;
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		if (visible) extractWidgetRenderState(graphics, mouseX, mouseY, a);
	}

	// Buttons and sliders: their message centred, grey while inactive.
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		// Only the message is drawn here; Minecraft also draws the button or slider background
		// sprite.
		graphics.centeredText(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2,
				active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
		// No click sound is played here, unlike Minecraft, which plays one before onClick.
		onClick(event, doubleClick);
		return true;
	}

	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	public boolean keyPressed(int key) {
		return false;
	}

	public boolean charTyped(char c) {
		return false;
	}
}
