// Stand-in for Minecraft's MouseButtonEvent: only what Baumeister and the launcher call.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
