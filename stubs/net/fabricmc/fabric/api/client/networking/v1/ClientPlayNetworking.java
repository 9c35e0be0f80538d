// Stand-in for Fabric API's ClientPlayNetworking: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	private static List<PayloadTypeRegistry.Packet> queue;

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(Minecraft client) {}

	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
			PlayPayloadHandler<T> handler) {
		RECEIVERS.put(type, handler);
	}

	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return queue != null && ServerPlayNetworking.hasReceiver(type);
	}

	public static void send(CustomPacketPayload payload) {
		PayloadTypeRegistry.Packet packet = PayloadTypeRegistry.serverboundPlay().encode(payload);
		// Without a connection the encoded packet is dropped silently, unlike Fabric API, which
		// throws IllegalStateException when not in game. Encoding, with its size check, still runs
		// first.
		if (queue != null) queue.add(packet);
	}

	public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
		return RECEIVERS.containsKey(type);
	}

	public static void connect() {
		queue = new ArrayList<>();
	}

	public static void disconnect() {
		queue = null;
	}

	public static List<PayloadTypeRegistry.Packet> takeQueued() {
		if (queue == null) return List.of();
		List<PayloadTypeRegistry.Packet> taken = List.copyOf(queue);
		queue.clear();
		return taken;
	}

	@SuppressWarnings("unchecked")
	public static void receive(PayloadTypeRegistry.Packet packet) {
		CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(packet);
		((PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type()))
			.receive(payload, new Context(Minecraft.getInstance()));
	}
}
