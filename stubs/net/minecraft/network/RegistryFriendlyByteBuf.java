// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what Baumeister and the launcher call.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

public class RegistryFriendlyByteBuf extends UnpooledHeapByteBuf {
	/**
	 * Unlike the game's class, it wraps no other buffer and holds no registry access.
	 */
	public RegistryFriendlyByteBuf() {
		super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
	}

	public int readVarInt() {
		return ByteBufCodecs.VAR_INT.decode(this);
	}

	public RegistryFriendlyByteBuf writeVarInt(int value) {
		ByteBufCodecs.VAR_INT.encode(this, value);
		return this;
	}
}
