// Stand-in for Minecraft's DeltaTracker: only what Baumeister and the launcher call.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ZERO = new DeltaTracker() {};
}
