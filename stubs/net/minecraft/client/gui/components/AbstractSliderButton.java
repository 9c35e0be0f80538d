// Stand-in for Minecraft's AbstractSliderButton: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
		super(x, y, w, h, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	private void setValueFromMouse(double mx) {
		double old = value;
		value = Math.clamp((mx - (getX() + 4)) / (width - 8), 0.0, 1.0);
		if (old != value) applyValue();
		updateMessage();
	}

	/**
	 * Sliders here move only by mouse; Minecraft's also step with the arrow keys when focused.
	 */
	@Override
	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
		setValueFromMouse(event.x());
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		setValueFromMouse(event.x());
		return true;
	}
}
