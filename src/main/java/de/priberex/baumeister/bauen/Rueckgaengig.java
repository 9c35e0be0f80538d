package de.priberex.baumeister.bauen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Vorzustände zuletzt gebauter Gebäude, je Spieler auf {@link #TIEFE} Einträge begrenzt.
 */
public final class Rueckgaengig {
	/** Wie viele Vorzustände je Spieler gespeichert werden. */
	public static final int TIEFE = 10;

	/** Welche Welt ({@code null}: die aktuelle des Spielers), welche Zustände davor. */
	private record Eintrag(@Nullable ResourceKey<Level> dimension, Map<BlockPos, BlockState> vorher) {
	}

	/**
	 * This is shared state for all players and worlds. Entries live until `leeren()` is called.
	 */
	private static final Map<UUID, Deque<Eintrag>> STAPEL = new HashMap<>();

	private Rueckgaengig() {
	}

	/** Merkt sich die Vorzustände eines Baus ohne feste Welt. */
	public static void merke(UUID spieler, Map<BlockPos, BlockState> vorher) {
		merke(spieler, null, vorher);
	}

	/** Merkt sich die Vorzustände eines Baus in der angegebenen Welt. */
	public static void merke(UUID spieler, @Nullable ResourceKey<Level> dimension, Map<BlockPos, BlockState> vorher) {
		Deque<Eintrag> stapel = STAPEL.computeIfAbsent(spieler, k -> new ArrayDeque<>());
		// `push` adds at the front, so the newest entry is taken first. The map is copied, so
		// later changes by the caller do not affect it.
		stapel.push(new Eintrag(dimension, Map.copyOf(vorher)));
		while (stapel.size() > TIEFE) {
			// The oldest entries are dropped once more than `TIEFE` are held.
			stapel.removeLast();
		}
	}

	/**
	 * Nimmt den letzten Bau zurück. Liefert {@code true} nur bei Erfolg.
	 */
	public static boolean zuruecknehmen(ServerPlayer spieler) {
		Deque<Eintrag> stapel = STAPEL.get(spieler.getUUID());
		if (stapel == null || stapel.isEmpty()) {
			return false;
		}
		// The entry is only peeked here. It is popped only after the world is found and is not
		// busy, so a failed attempt can be retried.
		Eintrag eintrag = stapel.peek();
		ServerLevel level = eintrag.dimension() == null ? spieler.level() : spieler.level().getServer().getLevel(eintrag.dimension());
		if (level == null) {
			// der Eintrag bleibt auf dem Stapel
			return false;
		}
		if (Bauer.beschaeftigt(level, true)) {
			return false;
		}
		stapel.pop();
		// Pending work for this player is discarded before the old states are written back.
		Bauer.verwerfe(spieler.getUUID());
		Bauer.stelleWiederHer(level, eintrag.vorher());
		return true;
	}

	public static void leeren() {
		STAPEL.clear();
	}
}
