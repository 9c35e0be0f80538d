// Stand-in for Fabric Loader's ModInitializer: only what Baumeister and the launcher call.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
