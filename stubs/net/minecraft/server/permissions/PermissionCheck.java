// Stand-in for Minecraft's PermissionCheck: only what Baumeister and the launcher call.
package net.minecraft.server.permissions;

public record PermissionCheck(int level) {
	public boolean check(PermissionSet permissions) {
		return permissions.level() >= level;
	}
}
