// Stand-in for Minecraft's ResourceKey: only what Baumeister and the launcher call.
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
	public static <T> ResourceKey<T> create(ResourceKey<?> registry, Identifier id) {
		// Each call makes a new record, so equal keys match with equals but not with ==, unlike
		// Minecraft, which interns keys.
		return new ResourceKey<>(registry.identifier, id);
	}

	public static <T> ResourceKey<T> createRegistryKey(Identifier id) {
		return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
	}

	public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<?> registry) {
		return StreamCodec.of((buf, k) -> ByteBufCodecs.stringUtf8(32767).encode(buf, k.identifier.toString()),
				buf -> create(registry, Identifier.parse(ByteBufCodecs.stringUtf8(32767).decode(buf))));
	}

	@Override public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
