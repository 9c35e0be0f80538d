// Stand-in for Minecraft's RenderType: only what Baumeister and the launcher call.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
