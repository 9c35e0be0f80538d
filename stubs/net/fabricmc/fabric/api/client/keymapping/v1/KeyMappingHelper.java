// Stand-in for Fabric API's KeyMappingHelper: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		// Registers nothing here, while Fabric API adds the mapping to the game's controls list.
		return mapping;
	}
}
