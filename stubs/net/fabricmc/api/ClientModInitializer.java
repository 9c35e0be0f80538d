// Stand-in for Fabric Loader's ClientModInitializer: only what Baumeister and the launcher call.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
