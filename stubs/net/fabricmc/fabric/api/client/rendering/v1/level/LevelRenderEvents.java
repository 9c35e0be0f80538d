// Stand-in for Fabric API's LevelRenderEvents: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
	public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES =
			Event.create(ls -> c -> { for (var l : ls) l.afterTranslucentFeatures(c); });

	public interface AfterTranslucentFeatures {
		void afterTranslucentFeatures(LevelRenderContext context);
	}
}
