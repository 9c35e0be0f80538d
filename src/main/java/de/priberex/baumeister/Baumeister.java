/*
 * Connects the mod to the Fabric server lifecycle. On server start it creates the archive folder
 * and loads the archive. While the server is stopping it lets Bauer finish, and after the stop it
 * clears the static state of Bauer, Rueckgaengig and Bauleitung. Player joins and disconnects go
 * to Bauleitung, and Bauer and Bauleitung tick at the end of every server tick. Payload types for
 * both directions are registered before their receivers, and the four serverbound payloads are
 * routed to Bauleitung or to the undo path. The operator reload and the undo in the /baumeister
 * command share their logic with the network handlers.
 */
package de.priberex.baumeister;

import com.mojang.brigadier.CommandDispatcher;

import de.priberex.baumeister.archiv.Archiv;
import de.priberex.baumeister.bauen.Bauer;
import de.priberex.baumeister.bauen.Bauleitung;
import de.priberex.baumeister.bauen.Rueckgaengig;
import de.priberex.baumeister.netz.ArchivPayload;
import de.priberex.baumeister.netz.BaustelleAktionPayload;
import de.priberex.baumeister.netz.BaustelleBloeckePayload;
import de.priberex.baumeister.netz.BaustelleDetailsPayload;
import de.priberex.baumeister.netz.BaustelleEntferntPayload;
import de.priberex.baumeister.netz.BaustellenPayload;
import de.priberex.baumeister.netz.KostenAnfragePayload;
import de.priberex.baumeister.netz.KostenPayload;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.netz.RueckgaengigPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Fabric-Einstiegspunkt. Registriert Befehle, Paketempfang, beobachtet Ticks. */
public class Baumeister implements ModInitializer {
	public static final String MOD_ID = "baumeister";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Builds an identifier in the mod namespace; for example, id("haus") gives baumeister:haus.
	 */
	public static Identifier id(String pfad) {
		return Identifier.fromNamespaceAndPath(MOD_ID, pfad);
	}

	/** Nutzerarchiv: config/baumeister/archiv. */
	public static Path archivOrdner() {
		// Only resolves the path, which is config/baumeister/archiv; the folder itself is created
		// in the SERVER_STARTING handler.
		return FabricLoader.getInstance().getConfigDir().resolve("baumeister/archiv");
	}

	@Override
	public void onInitialize() {
		// Archiv beim Serverstart laden.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> {
			Path archiv = archivOrdner();
			try {
				// A failure here is only logged and loading still runs; ArchivLeser returns an
				// empty list for a path that is not a directory, so the archive then holds only
				// bundled plans.
				Files.createDirectories(archiv);
			} catch (IOException e) {
				LOGGER.warn("Archivordner {} konnte nicht angelegt werden", archiv, e);
			}
			Archiv.get().laden(archiv);
		});
		// Runs while the server is still stopping, before the SERVER_STOPPED handler below clears
		// the state that Bauer works on.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> Bauer.abschliessen());
		// These holders are static, so they are emptied here; otherwise a later server start in
		// the same process would inherit them.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			Bauer.leeren();
			Rueckgaengig.leeren();
			Bauleitung.leeren();
		});

		ServerPlayConnectionEvents.JOIN.register(
			(handler, sender, server) -> Bauleitung.sendeAnNeuen(handler.getPlayer()));
		ServerPlayConnectionEvents.DISCONNECT.register(
			(handler, server) -> Bauleitung.vergiss(handler.getPlayer()));

		// Fabric calls listeners in registration order, so within each tick Bauer runs before
		// Bauleitung.
		ServerTickEvents.END_SERVER_TICK.register(Bauer::tick);
		ServerTickEvents.END_SERVER_TICK.register(Bauleitung::tick);

		// Pakete anmelden, bevor irgendein Spieler ankommt.
		PayloadTypeRegistry.serverboundPlay().register(PlatzierenPayload.TYPE, PlatzierenPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(RueckgaengigPayload.TYPE, RueckgaengigPayload.CODEC);
		// The archive payload uses registerLarge with a limit of 16 * 1024 * 1024 = 16,777,216
		// bytes, because the full archive can exceed the normal packet size.
		PayloadTypeRegistry.clientboundPlay()
			.registerLarge(ArchivPayload.TYPE, ArchivPayload.CODEC, 16 * 1024 * 1024);

		PayloadTypeRegistry.clientboundPlay().register(BaustellenPayload.TYPE, BaustellenPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BaustelleBloeckePayload.TYPE, BaustelleBloeckePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BaustelleEntferntPayload.TYPE, BaustelleEntferntPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(BaustelleAktionPayload.TYPE, BaustelleAktionPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BaustelleDetailsPayload.TYPE, BaustelleDetailsPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(KostenAnfragePayload.TYPE, KostenAnfragePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(KostenPayload.TYPE, KostenPayload.CODEC);

		// Each receiver passes on the sending player from the context, so Bauleitung always knows
		// who asked.
		ServerPlayNetworking.registerGlobalReceiver(KostenAnfragePayload.TYPE,
			(payload, context) -> Bauleitung.kostenAnfrage(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(BaustelleAktionPayload.TYPE,
			(payload, context) -> Bauleitung.aktion(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(PlatzierenPayload.TYPE,
			(payload, context) -> Bauleitung.platzierenAnfrage(context.player(), payload));
		// The undo packet produces the same message as the command, delivered to the player as a
		// system message.
		ServerPlayNetworking.registerGlobalReceiver(RueckgaengigPayload.TYPE,
			(payload, context) -> context.player().sendSystemMessage(rueckgaengig(context.player())));

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			befehle(dispatcher));

		LOGGER.info("Baumeister geladen.");
	}

	private static void befehle(CommandDispatcher<CommandSourceStack> d) {
		d.register(Commands.literal("baumeister")
			.then(Commands.literal("neuladen")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.executes(ctx -> {
					// Reloads from disk first, so the count and the archive sent to all players
					// reflect the new state; the count also becomes the command result.
					Archiv.get().laden(archivOrdner());
					int anzahl = Archiv.get().alle().size();
					Bauleitung.sendeArchiv(ctx.getSource().getServer());
					// The false argument keeps the message from being broadcast to other
					// operators.
					ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
						"commands.baumeister.neuladen",
						"Archiv neu geladen: %s Gebäude.", anzahl), false);
					return anzahl;
				}))
			.then(Commands.literal("rueckgaengig")
				.executes(ctx -> {
					// getPlayerOrException makes undo fail for non-player sources such as the
					// console.
					Component meldung = rueckgaengig(ctx.getSource().getPlayerOrException());
					ctx.getSource().sendSuccess(() -> meldung, false);
					return 1;
				})));
	}

	/** Die einzige Stelle, an der Bauer und Rückgängig zusammentreffen. */
	public static Component rueckgaengig(ServerPlayer spieler) {
		// Survival players get a fixed message, and other non-creative modes get Bauer's mode
		// message; orElseThrow expects that Optional to be present.
		if (!spieler.isCreative()) {
			return spieler.gameMode() == GameType.SURVIVAL
				? Component.translatableWithFallback("chat.baumeister.rueckgaengig_survival",
					"Rückgängig gibt es nur im Kreativmodus.")
				: Bauer.modusMeldung().orElseThrow();
		}
		if (Bauer.beschaeftigt(spieler.level(), true)) {
			// Die Sperre gilt auch für den Stapel: Solange irgendein Bau
			// dieser Welt läuft oder ansteht, darf nichts zurückgenommen werden.
			return Bauer.warteMeldung().orElseThrow();
		}
		// zuruecknehmen reports whether anything was taken back, which picks between the two
		// replies.
		return Rueckgaengig.zuruecknehmen(spieler)
			? Component.translatableWithFallback("commands.baumeister.rueckgaengig",
				"Letzter Bau zurückgenommen.")
			: Component.translatableWithFallback("commands.baumeister.rueckgaengig.leer",
				"Nichts zum Zurücknehmen.");
	}
}
