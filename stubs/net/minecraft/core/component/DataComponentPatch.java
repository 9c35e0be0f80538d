// Stand-in for Minecraft's DataComponentPatch: only what Baumeister and the launcher call.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> changes) {
	public boolean isEmpty() {
		return changes.isEmpty();
	}
}
