// Stand-in for Fabric Loader's launcher and Minecraft's integrated server loop: starts the mod and runs console lines.
package launcher;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game, where the integrated server ticks on its own thread about twenty times a second
 * and packets cross between client and server as they are sent, this stub does everything on the
 * caller's thread. Time, input and rendering move only when a console line asks for them, and
 * queued packets cross sides only inside tick.
 */
public final class Launcher {
	private static Minecraft minecraft;

	private final Path runDir;
	private final boolean remote;
	private final List<Integer> heldForTick = new ArrayList<>();
	private MinecraftServer server;
	private ServerPlayer player;
	private Commands commands;
	private int mouseX = -1, mouseY = -1;

	private Launcher(Path runDir, boolean remote) {
		this.runDir = runDir;
		this.remote = remote;
	}

	public static void main(String[] args) throws Exception {
		Launcher launcher = start(Path.of("run"), Arrays.asList(args).contains("--remote"));
		var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; launcher.server != null && (line = in.readLine()) != null; ) launcher.line(line);
		if (launcher.server != null) launcher.stop();
		System.exit(0);
	}

	// The mod's entrypoints and the client are made once per process, as in the game.
	public static Launcher start(Path runDir, boolean remote) {
		FabricLoader.getInstance().setConfigDir(runDir.resolve("config"));
		if (minecraft == null) {
			for (Object entrypoint : entrypoints("main")) ((ModInitializer) entrypoint).onInitialize();
			minecraft = new Minecraft();
			for (Object entrypoint : entrypoints("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
		}
		Launcher launcher = new Launcher(runDir, remote);
		launcher.startServer();
		return launcher;
	}

	private static List<Object> entrypoints(String kind) {
		List<Object> created = new ArrayList<>();
		for (JsonElement e : FabricLoader.getInstance().metadata().getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
			String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
			try {
				created.add(Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("entrypoint " + name + " could not be created", ex);
			}
		}
		return created;
	}

	private void startServer() {
		server = new MinecraftServer(runDir.resolve("world"));
		ServerLifecycleEvents.SERVER_STARTING.invoker().on(server);
		commands = new Commands();
		CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), RegistryAccess.INSTANCE,
			Commands.CommandSelection.INTEGRATED);
		ServerLifecycleEvents.SERVER_STARTED.invoker().on(server);
		UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes(StandardCharsets.UTF_8));
		// As the world's player data does, a restart keeps the player's game mode.
		GameType mode = player != null ? player.gameMode() : GameType.CREATIVE;
		player = new ServerPlayer(server, server.overworld(), new GameProfile(id, "Spieler"));
		player.setGameMode(mode);
		server.getPlayerList().addPlayer(player);
		ServerPlayNetworking.connect(player);
		ClientPlayNetworking.connect();
		minecraft.joinWorld(player, !remote);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerPlayConnectionEvents.Handler(player),
			payload -> ServerPlayNetworking.send(player, payload), server);
	}

	// As in the game: the server begins stopping, the client leaves, the player is dropped, the data is saved.
	private void stopServer() {
		ServerLifecycleEvents.SERVER_STOPPING.invoker().on(server);
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPlayConnectionEvents.Handler(), minecraft);
		ClientPlayNetworking.disconnect();
		minecraft.leaveWorld();
		ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerPlayConnectionEvents.Handler(player), server);
		ServerPlayNetworking.disconnect(player);
		server.getPlayerList().removePlayer(player);
		server.saveAll();
		ServerLifecycleEvents.SERVER_STOPPED.invoker().on(server);
	}

	public void stop() {
		stopServer();
		server = null;
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerPlayer player() {
		return player;
	}

	public void line(String line) {
		try {
			run(line.trim());
		} catch (RuntimeException e) {
			System.out.println("error: " + e);
		}
	}

	private void run(String line) {
		if (line.isEmpty()) return;
		if (line.startsWith("/")) {
			commands.performPrefixedCommand(new CommandSourceStack(player, server), line);
			return;
		}
		String[] a = line.split("\\s+");
		switch (a[0]) {
			case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
			case "stop" -> stop();
			case "restart" -> { stopServer(); startServer(); }
			case "gamemode" -> player.setGameMode(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
			case "give" -> {
				Identifier id = Identifier.parse(a[1]);
				if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
				player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(id), a.length > 2 ? Integer.parseInt(a[2]) : 1));
			}
			case "tp" -> player.teleportTo(d(a[1]), d(a[2]), d(a[3]));
			case "look" -> player.lookAt(d(a[1]) + 0.5, d(a[2]) + 0.5, d(a[3]) + 0.5);
			case "setblock" -> player.level().setBlock(pos(a), parseState(a[4]), 3);
			case "block" -> System.out.println(BlockStateParser.serialize(player.level().getBlockState(pos(a))));
			case "biome" -> player.level().setBiome(ResourceKey.create(Registries.BIOME, Identifier.parse(a[1])));
			case "key" -> key(a[1]);
			case "click" -> click(d(a[1]), d(a[2]), a.length > 3 && a[3].equals("double"));
			case "drag" -> drag(d(a[1]), d(a[2]), d(a[3]), d(a[4]));
			case "type" -> { if (minecraft.screen != null) line.substring(5).chars().forEach(c -> minecraft.screen.charTyped((char) c)); }
			case "frame" -> frame();
			default -> throw new IllegalArgumentException("unknown line: " + line);
		}
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static BlockPos pos(String[] a) {
		return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
	}

	private static BlockState parseState(String text) {
		int bracket = text.indexOf('[');
		Identifier id = Identifier.parse(bracket < 0 ? text : text.substring(0, bracket));
		if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("unknown block " + id);
		Block block = BuiltInRegistries.BLOCK.getValue(id);
		BlockState state = block.defaultBlockState();
		if (bracket >= 0) {
			for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
				String[] kv = pair.split("=", 2);
				Property<?> property = block.getStateDefinition().getProperty(kv[0]);
				if (property == null) throw new IllegalArgumentException(id + " has no property " + kv[0]);
				state = with(state, property, kv[1]);
			}
		}
		return state;
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
		return state.setValue(property, property.getValue(value)
			.orElseThrow(() -> new IllegalArgumentException(property.getName() + " cannot be " + value)));
	}

	private void key(String name) {
		boolean ctrl = name.startsWith("ctrl+");
		int key = switch (ctrl ? name.substring(5) : name) {
			case "escape" -> GLFW.GLFW_KEY_ESCAPE;
			case "left" -> GLFW.GLFW_KEY_LEFT;
			case "right" -> GLFW.GLFW_KEY_RIGHT;
			case "page_up" -> GLFW.GLFW_KEY_PAGE_UP;
			case "page_down" -> GLFW.GLFW_KEY_PAGE_DOWN;
			case "use" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
			case String k when k.length() == 1 && Character.isLetter(k.charAt(0)) -> GLFW.GLFW_KEY_A + Character.toLowerCase(k.charAt(0)) - 'a';
			default -> throw new IllegalArgumentException("unknown key " + name);
		};
		// Held keys (the modifier, and the key itself) stay down until the next client tick has read them.
		if (ctrl) hold(GLFW.GLFW_KEY_LEFT_CONTROL);
		hold(key);
		if (minecraft.screen != null) minecraft.screen.keyPressed(key);
		else KeyMapping.press(key);
	}

	private void hold(int key) {
		InputConstants.setDown(key, true);
		heldForTick.add(key);
	}

	private MouseButtonEvent mouse(double x, double y) {
		mouseX = (int) x;
		mouseY = (int) y;
		return new MouseButtonEvent(x, y, 0);
	}

	private void click(double x, double y, boolean doubleClick) {
		if (minecraft.screen == null) return;
		minecraft.screen.mouseClicked(mouse(x, y), doubleClick);
		if (minecraft.screen != null) minecraft.screen.mouseReleased(mouse(x, y));
	}

	private void drag(double x0, double y0, double x1, double y1) {
		if (minecraft.screen == null) return;
		minecraft.screen.mouseClicked(mouse(x0, y0), false);
		if (minecraft.screen == null) return;
		minecraft.screen.mouseDragged(mouse(x1, y1), x1 - x0, y1 - y0);
		minecraft.screen.mouseReleased(mouse(x1, y1));
	}

	// Meshes are built in the background; a frame or tick first lets the work already handed there finish, so runs repeat.
	private static void awaitBackground() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Util.backgroundExecutor();
		while (pool.getCompletedTaskCount() < pool.getTaskCount()) Thread.onSpinWait();
	}

	private void frame() {
		awaitBackground();
		minecraft.renderLevel().counts().forEach((type, n) -> System.out.println("world " + type + ": " + n + " vertices"));
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
		if (!minecraft.options.hideGui) HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
		if (minecraft.screen != null) minecraft.screen.extractRenderState(graphics, mouseX, mouseY, 0);
		graphics.print(System.out);
	}

	/**
	 * In the game, client and server tick apart. Here one call runs a fixed order: the server
	 * advances, then packets the client queued reach the server, then the end of the server tick
	 * fires, then packets the server queued reach the client, and only then does the client tick
	 * run. So a reply sent at the end of the server tick arrives within the same call, but
	 * anything the client sends during its own tick waits for the next call.
	 */
	public void tick() {
		awaitBackground();
		server.advanceTick();
		for (PayloadTypeRegistry.Packet p : ClientPlayNetworking.takeQueued()) ServerPlayNetworking.receive(player, p);
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		for (PayloadTypeRegistry.Packet p : ServerPlayNetworking.takeQueued(player)) ClientPlayNetworking.receive(p);
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft);
		if (minecraft.screen != null) minecraft.screen.tick();
		heldForTick.forEach(key -> InputConstants.setDown(key, false));
		heldForTick.clear();
	}
}
