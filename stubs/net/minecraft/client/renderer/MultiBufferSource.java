// Stand-in for Minecraft's MultiBufferSource: only what Baumeister and the launcher call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);

	// Records instead of drawing: vertices per render type, and per colour.
	final class BufferSource implements MultiBufferSource {
		private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

		@Override
		public VertexConsumer getBuffer(RenderType type) {
			// Each render type keeps one Recorder for the life of the source, and nothing resets
			// its counts.
			return buffers.computeIfAbsent(type, t -> new Recorder());
		}

		public Map<String, Integer> counts() {
			Map<String, Integer> counts = new LinkedHashMap<>();
			buffers.forEach((type, r) -> counts.put(type.name(), r.vertices));
			return counts;
		}

		public Map<Integer, Integer> colours(RenderType type) {
			return buffers.containsKey(type) ? buffers.get(type).colours : Map.of();
		}
	}

	final class Recorder implements VertexConsumer {
		private int vertices;
		private final Map<Integer, Integer> colours = new TreeMap<>();

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			vertices++;
			return this;
		}

		@Override
		public VertexConsumer setColor(int argb) {
			colours.merge(argb, 1, Integer::sum);
			return this;
		}
	}
}
