// Stand-in for Minecraft's DataComponentType: only what Baumeister and the launcher call.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
