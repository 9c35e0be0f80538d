// Stand-in for Minecraft's Tab: only what Baumeister and the launcher call.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public interface Tab {
	Component getTabTitle();

	Component getTabExtraNarration();

	void visitChildren(Consumer<AbstractWidget> consumer);

	void doLayout(ScreenRectangle rectangle);
}
