// Stand-in for Minecraft's EditBox: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class EditBox extends AbstractWidget {
	public static final Style SEARCH_HINT_STYLE = Style.EMPTY;
	private final Font font;
	private String value = "";
	private Component hint;
	private Consumer<String> responder = s -> {};

	public EditBox(Font font, int x, int y, int w, int h, Component message) {
		super(x, y, w, h, message);
		this.font = font;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// Unlike Minecraft's default 32-character limit, values are never cut here.
		this.value = value;
		responder.accept(value);
	}

	@Override
	public boolean charTyped(char c) {
		if (!visible || !active || !isFocused()) return false;
		// No cursor here: typing appends at the end, where Minecraft inserts at the cursor.
		setValue(value + c);
		return true;
	}

	@Override
	public boolean keyPressed(int key) {
		if (key != 259 || !visible || !active || !isFocused() || value.isEmpty()) return false;
		setValue(value.substring(0, value.length() - 1));
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		int ty = getY() + (height - 8) / 2;
		if (value.isEmpty() && hint != null) graphics.text(font, hint, getX() + 4, ty, 0xFF707070);
		else graphics.text(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, ty, 0xFFE0E0E0);
	}
}
