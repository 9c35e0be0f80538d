// Stand-in for Minecraft's LocalPlayer: a view of the integrated server's player; only what Baumeister and the launcher call.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.phys.Vec3;

public final class LocalPlayer extends Entity {
	private final ServerPlayer player;

	public LocalPlayer(ServerPlayer player) {
		this.player = player;
	}

	public Vec3 position() {
		return player.position();
	}

	public Vec3 getEyePosition() {
		return player.getEyePosition();
	}

	public Vec3 getViewVector(float partialTick) {
		return player.getViewVector(partialTick);
	}

	public UUID getUUID() {
		return player.getUUID();
	}

	public PermissionSet permissions() {
		return player.permissions();
	}

	public boolean isCreative() {
		return player.isCreative();
	}

	public Inventory getInventory() {
		return player.getInventory();
	}
}
