// Stand-in for Minecraft's Util: only what Baumeister and the launcher call.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
	private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "Worker");
		t.setDaemon(true);
		return t;
	});

	public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
