// Stand-in for Minecraft's PermissionSet: only what Baumeister and the launcher call.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
}
