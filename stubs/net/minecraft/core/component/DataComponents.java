// Stand-in for Minecraft's DataComponents: only what Baumeister and the launcher call.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");

	private DataComponents() {
	}
}
