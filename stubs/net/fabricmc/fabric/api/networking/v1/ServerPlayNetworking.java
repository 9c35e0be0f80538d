// Stand-in for Fabric API's ServerPlayNetworking: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	private static final Map<ServerPlayer, List<PayloadTypeRegistry.Packet>> CONNECTED = new HashMap<>();

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(ServerPlayer player) {}

	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
			PlayPayloadHandler<T> handler) {
		// Registering a type again replaces its handler here; Fabric API keeps the first and
		// returns false.
		RECEIVERS.put(type, handler);
	}

	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		// Asks the in-process ClientPlayNetworking, where Fabric API checks what that player's
		// client announced it can receive.
		return CONNECTED.containsKey(player) && ClientPlayNetworking.hasReceiver(type);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		PayloadTypeRegistry.Packet packet = PayloadTypeRegistry.clientboundPlay().encode(payload);
		List<PayloadTypeRegistry.Packet> queue = CONNECTED.get(player);
		if (queue != null) queue.add(packet);
	}

	public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
		return RECEIVERS.containsKey(type);
	}

	public static void connect(ServerPlayer player) {
		CONNECTED.put(player, new ArrayList<>());
	}

	public static void disconnect(ServerPlayer player) {
		CONNECTED.remove(player);
	}

	public static List<PayloadTypeRegistry.Packet> takeQueued(ServerPlayer player) {
		List<PayloadTypeRegistry.Packet> queue = CONNECTED.get(player);
		if (queue == null) return List.of();
		List<PayloadTypeRegistry.Packet> taken = List.copyOf(queue);
		queue.clear();
		return taken;
	}

	@SuppressWarnings("unchecked")
	public static void receive(ServerPlayer player, PayloadTypeRegistry.Packet packet) {
		CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(packet);
		((PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type())).receive(payload, new Context(player));
	}
}
