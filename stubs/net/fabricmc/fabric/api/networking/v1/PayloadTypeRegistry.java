// Stand-in for Fabric API's PayloadTypeRegistry: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
	/**
	 * Here one default limit serves both directions. In the game, serverbound custom payloads are
	 * capped at 32767 bytes, far below the 1 MiB that applies to clientbound ones.
	 */
	private static final int NORMAL_LIMIT = 1024 * 1024;
	private final Map<CustomPacketPayload.Type<?>, Entry> entries = new HashMap<>();

	private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, int limit) {}

	public record Packet(CustomPacketPayload.Type<?> type, byte[] data) {}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND;
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		registerLarge(type, codec, NORMAL_LIMIT);
	}

	public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, int maxPacketSize) {
		if (entries.putIfAbsent(type, new Entry(codec, maxPacketSize)) != null)
			throw new IllegalArgumentException("payload type " + type.id() + " is already registered");
	}

	private Entry entry(CustomPacketPayload.Type<?> type) {
		Entry entry = entries.get(type);
		if (entry == null) throw new IllegalArgumentException("payload type " + type.id() + " is not registered");
		return entry;
	}

	@SuppressWarnings("unchecked")
	public Packet encode(CustomPacketPayload payload) {
		Entry entry = entry(payload.type());
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
		((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec).encode(buf, payload);
		if (buf.readableBytes() > entry.limit)
			throw new EncoderException("payload " + payload.type().id() + " is " + buf.readableBytes()
				+ " bytes, more than its limit of " + entry.limit);
		byte[] data = new byte[buf.readableBytes()];
		buf.readBytes(data);
		return new Packet(payload.type(), data);
	}

	public CustomPacketPayload decode(Packet packet) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
		buf.writeBytes(packet.data());
		CustomPacketPayload payload = (CustomPacketPayload) entry(packet.type()).codec.decode(buf);
		if (buf.isReadable())
			throw new DecoderException("payload " + packet.type().id() + " left " + buf.readableBytes() + " bytes unread");
		return payload;
	}
}
