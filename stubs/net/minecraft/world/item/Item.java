// Stand-in for Minecraft's Item: only what Baumeister and the launcher call.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
	final Identifier id;

	Item(Identifier id) {
		this.id = id;
	}
}
