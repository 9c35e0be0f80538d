// Stand-in for Minecraft's Minecraft (the client): only what Baumeister and the launcher call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

public class Minecraft {
	private static Minecraft instance;
	public @Nullable LocalPlayer player;
	public @Nullable ClientLevel level;
	public @Nullable MultiPlayerGameMode gameMode;
	public @Nullable Screen screen;
	public final Options options = new Options();
	public final Gui gui = new Gui();
	public final Font font = new Font();
	public final GameRenderer gameRenderer = new GameRenderer();
	private final Window window = new Window();
	private final ModelManager modelManager = new ModelManager();
	private final BlockColors blockColors = new BlockColors();
	private boolean singleplayer;

	// The newest instance is the one getInstance returns.
	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	// Host hook: the client joins as a view of the integrated server's player and its level.
	public void joinWorld(ServerPlayer serverPlayer, boolean singleplayer) {
		this.singleplayer = singleplayer;
		player = new LocalPlayer(serverPlayer);
		level = new ClientLevel(serverPlayer);
		gameMode = new MultiPlayerGameMode(serverPlayer);
	}

	// Host hook: disconnecting closes the screen and forgets player and level.
	public void leaveWorld() {
		setScreen(null);
		player = null;
		level = null;
		gameMode = null;
	}

	// Host hook: draws the world part of a frame (camera at the player's eye) and returns what was recorded.
	public MultiBufferSource.BufferSource renderLevel() {
		LevelRenderState state = new LevelRenderState();
		state.cameraRenderState.pos = gameRenderer.getMainCamera().position();
		MultiBufferSource.BufferSource source = new MultiBufferSource.BufferSource();
		LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker()
				.afterTranslucentFeatures(new LevelRenderContext(new PoseStack(), source, state));
		return source;
	}

	public void setScreen(@Nullable Screen next) {
		if (screen != null) screen.removed();
		screen = next;
		// Always a 427 by 240 GUI here; Minecraft sizes the screen from the window's scaled size.
		if (next != null) next.init(this, 427, 240);
	}

	public Window getWindow() {
		return window;
	}

	public boolean hasSingleplayerServer() {
		return singleplayer;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public BlockColors getBlockColors() {
		return blockColors;
	}
}
