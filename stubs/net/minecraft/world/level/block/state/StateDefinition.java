// Stand-in for Minecraft's StateDefinition: only what Baumeister and the launcher call.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;
import org.jspecify.annotations.Nullable;

/**
 * Unlike Minecraft's, has no Builder; Block fills its sorted properties, strides and state array.
 */
public final class StateDefinition {
	final List<Property<?>> properties;
	final int[] strides;
	final BlockState[] states;

	public StateDefinition(List<Property<?>> properties, int[] strides, BlockState[] states) {
		this.properties = properties;
		this.strides = strides;
		this.states = states;
	}

	public @Nullable Property<?> getProperty(String name) {
		for (Property<?> p : properties) if (p.getName().equals(name)) return p;
		return null;
	}

	public List<Property<?>> getProperties() {
		return properties;
	}
}
