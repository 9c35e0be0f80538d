// Stand-in for Minecraft's ServerPlayer: only what Baumeister and the launcher call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {
	private final MinecraftServer server;
	private final GameProfile profile;
	private final Inventory inventory = new Inventory();
	private ServerLevel level;
	private double x = 0.5, y = 65, z = 0.5;
	private Vec3 view = new Vec3(0, 0, 1);
	/**
	 * New players start in creative with permission level 4, whereas Minecraft takes the mode from
	 * the server default and the level from the operator list.
	 */
	private GameType gameMode = GameType.CREATIVE;
	private int permissionLevel = 4;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		this.server = server;
		this.level = level;
		this.profile = profile;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel level() {
		return level;
	}

	public void setLevel(ServerLevel level) {
		this.level = level;
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	public UUID getUUID() {
		return profile.id();
	}

	public GameType gameMode() {
		return gameMode;
	}

	public void setGameMode(GameType mode) {
		gameMode = mode;
	}

	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	public PermissionSet permissions() {
		return new PermissionSet(permissionLevel);
	}

	public void setPermissionLevel(int level) {
		permissionLevel = level;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public Vec3 getEyePosition() {
		return new Vec3(x, y + 1.62, z);
	}

	public Vec3 getViewVector(float partialTick) {
		return view;
	}

	public void teleportTo(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void lookAt(double x, double y, double z) {
		Vec3 dir = new Vec3(x, y, z).subtract(getEyePosition()).normalize();
		if (dir.x != 0 || dir.y != 0 || dir.z != 0) view = dir;
	}

	/**
	 * Prints to standard output instead of sending the message to the player's client.
	 */
	public void sendSystemMessage(Component message) {
		System.out.println("[chat] " + message.getString());
	}
}
