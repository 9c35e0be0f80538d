// Stand-in for Minecraft's GuiGraphicsExtractor: records what it is asked to draw; only what Baumeister and the launcher call.
package net.minecraft.client.gui;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
	public final GuiRenderState guiRenderState = new GuiRenderState();
	private final int width, height;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<String> drawn = new ArrayList<>();

	public GuiGraphicsExtractor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int guiWidth() {
		return width;
	}

	public int guiHeight() {
		return height;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public void enableScissor(int x0, int y0, int x1, int y1) {
		int[] outer = scissors.peek();
		scissors.push(outer == null ? new int[]{x0, y0, x1, y1}
				: new int[]{Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])});
	}

	public void disableScissor() {
		scissors.pop();
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
		record("fill", x0, y0, x1, y1, true, color(color));
	}

	public void outline(int x, int y, int w, int h, int color) {
		record("outline", x, y, x + w, y + h, true, color(color));
	}

	public void text(Font font, String text, int x, int y, int color) {
		record("text", x, y, x + font.width(text), y + font.lineHeight, false, color(color) + " \"" + text + "\"");
	}

	public void text(Font font, FormattedText text, int x, int y, int color) {
		text(font, text.getString(), x, y, color);
	}

	public void centeredText(Font font, FormattedText text, int x, int y, int color) {
		centeredText(font, text.getString(), x, y, color);
	}

	public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
		centeredText(font, text.text(), x, y, color);
	}

	private void centeredText(Font font, String text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color);
	}

	public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
		for (FormattedText line : font.getSplitter().splitLines(text.getString(), width, Style.EMPTY)) {
			text(font, line.getString(), x, y, color);
			y += font.lineHeight;
		}
	}

	public void item(ItemStack stack, int x, int y) {
		// Records the item's name here instead of drawing its model as Minecraft does.
		record("item", x, y, x + 16, y + 16, true, " \"" + stack.getHoverName().getString() + "\"");
	}

	private static String color(int color) {
		return String.format(" #%08X", color);
	}

	// Places are GUI coordinates after the pose; whatever lies wholly outside the scissor is not drawn.
	private void record(String kind, int x0, int y0, int x1, int y1, boolean area, String rest) {
		Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
		int[] s = scissors.peek();
		// Items partly inside are recorded whole, with no clipping, where Minecraft cuts them at
		// the scissor edge.
		if (s != null && (b.x <= s[0] || a.x >= s[2] || b.y <= s[1] || a.y >= s[3])) return;
		drawn.add(kind + " " + Math.round(a.x) + "," + Math.round(a.y)
				+ (area ? " " + Math.round(b.x) + "," + Math.round(b.y) : "") + rest);
	}

	// Host hook for the launcher's frame: what was drawn in order, then each picture-in-picture drawn by its renderer.
	public void print(PrintStream out) {
		drawn.forEach(out::println);
		guiRenderState.pictures.forEach(p -> PictureInPictureRendererRegistry.draw(p, out));
	}
}
