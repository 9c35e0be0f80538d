// Stand-in for Minecraft's Items: only what Baumeister and the launcher call.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
	public static final Registry<Item> REGISTRY = new Registry<>(Registries.ITEM, "air");

	static {
		for (Identifier id : Blocks.REGISTRY.keySet()) {
			Block b = Blocks.REGISTRY.getValue(id);
			if (b.hasItem || b == Blocks.AIR) REGISTRY.register(id, new Item(id));
		}
		// Only block items and the items listed here exist, while Minecraft's item registry holds
		// many more, such as tools.
		for (String id : ("redstone string wheat_seeds carrot potato beetroot_seeds cocoa_beans sweet_berries melon_seeds pumpkin_seeds"
				+ " torchflower_seeds pitcher_pod glow_berries").split(" ")) {
			REGISTRY.register(Identifier.withDefaultNamespace(id), new Item(Identifier.withDefaultNamespace(id)));
		}
	}

	public static final Item AIR = REGISTRY.getValue(Identifier.withDefaultNamespace("air"));

	private Items() {
	}
}
