// Stand-in for Minecraft's ComponentSerialization: only what Baumeister and the launcher call.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
	private static final StreamCodec<ByteBuf, String> TEXT = ByteBufCodecs.stringUtf8(262144);
	private static final StreamCodec<ByteBuf, Component> STREAM_CODEC = StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);
	public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = StreamCodec.of(
			(buf, c) -> {
				ByteBufCodecs.BOOL.encode(buf, c.isPresent());
				c.ifPresent(v -> STREAM_CODEC.encode(buf, v));
			},
			buf -> ByteBufCodecs.BOOL.decode(buf) ? Optional.of(STREAM_CODEC.decode(buf)) : Optional.empty());

	/**
	 * Writes a layout of its own (literal flag, text, fallback, arguments) instead of the NBT
	 * encoding the game's codec uses, so the two cannot read each other's bytes.
	 */
	private static void write(ByteBuf buf, Component c) {
		ByteBufCodecs.BOOL.encode(buf, c.literal);
		TEXT.encode(buf, c.text);
		if (c.literal) return;
		ByteBufCodecs.BOOL.encode(buf, c.fallback != null);
		if (c.fallback != null) TEXT.encode(buf, c.fallback);
		ByteBufCodecs.VAR_INT.encode(buf, c.args.length);
		for (Object arg : c.args) write(buf, arg instanceof Component a ? a : Component.literal(String.valueOf(arg)));
	}

	private static Component read(ByteBuf buf) {
		boolean literal = ByteBufCodecs.BOOL.decode(buf);
		String text = TEXT.decode(buf);
		if (literal) return Component.literal(text);
		String fallback = ByteBufCodecs.BOOL.decode(buf) ? TEXT.decode(buf) : null;
		int count = ByteBufCodecs.VAR_INT.decode(buf);
		if (count < 0 || count > buf.readableBytes()) throw new DecoderException("Bad argument count " + count);
		Object[] args = new Object[count];
		for (int i = 0; i < args.length; i++) args[i] = read(buf);
		return new Component(false, text, fallback, args);
	}
}
