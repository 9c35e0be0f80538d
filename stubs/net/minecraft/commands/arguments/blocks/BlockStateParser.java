// Stand-in for Minecraft's BlockStateParser: only what Baumeister and the launcher call.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
	private BlockStateParser() {
	}

	public static String serialize(BlockState state) {
		StringBuilder b = new StringBuilder(state.getBlock().id.toString());
		var props = state.getBlock().getStateDefinition().getProperties();
		for (int i = 0; i < props.size(); i++) b.append(i == 0 ? "[" : ",").append(props.get(i).getName()).append('=').append(state.valueName(i));
		return props.isEmpty() ? b.toString() : b.append(']').toString();
	}

	public static BlockState parse(String text) {
		int open = text.indexOf('[');
		String name = (open < 0 ? text : text.substring(0, open)).trim();
		Identifier id = Identifier.tryParse(name);
		if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block " + name);
		BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
		if (open < 0) return state;
		if (!text.trim().endsWith("]")) throw new IllegalArgumentException("Missing ] in " + text);
		String inner = text.substring(open + 1, text.lastIndexOf(']')).trim();
		for (String pair : inner.isEmpty() ? new String[0] : inner.split(",")) {
			String[] kv = pair.split("=", 2);
			Property<?> p = state.getBlock().getStateDefinition().getProperty(kv[0].trim());
			if (p == null || kv.length < 2) throw new IllegalArgumentException("Unknown property " + pair + " for " + name);
			state = with(state, p, kv[1].trim());
		}
		return state;
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
		return state.setValue(p, p.getValue(value).orElseThrow(() -> new IllegalArgumentException("Invalid value " + value + " for " + p.getName())));
	}
}
