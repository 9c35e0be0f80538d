/*
 * Checks a player's build request and works out which block states to place, as an ordered map
 * from packed positions to states, or else a single error message. plane first checks distance and
 * permission at the origin, then takes one of two branches. If the build id names a terrain form,
 * it builds a height field around the origin. Otherwise it looks up a blueprint, rotates its
 * footprint and adds a foundation followed by the building's cells. Both branches must pass
 * pruefeGrenzen (world height, world border and loaded chunks) before anything is added.
 * pruefeFlaeche and pruefpunkte are a separate public protection check over a bounding box.
 */
package de.priberex.baumeister.bauen;

import de.priberex.baumeister.archiv.Archiv;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Drehung;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.gelaende.Gelaendeplan;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Planung eines Auftrags: Prüfungen und das Ermitteln der zu setzenden Blöcke,
 * entweder für eine Geländeform oder für ein Gebäude aus einem Bauplan.
 */
public final class Planung {
	private Planung() {
	}

	/** Eine Planung: Fehlermeldung ODER setzbare Blöcke - nie beides. */
	public record Ergebnis(Optional<Component> fehler, Long2ObjectLinkedOpenHashMap<BlockState> ziele, String name) {
	}

	private static Ergebnis fehler(Optional<Component> meldung) {
		// Error results carry an empty map and an empty name, so callers have to test fehler
		// before using ziele or name.
		return new Ergebnis(meldung, new Long2ObjectLinkedOpenHashMap<>(), "");
	}

	/** Plant alles, was zu diesem Auftrag gehört, und nennt das Ergebnis beim Namen. */
	public static Ergebnis plane(ServerPlayer spieler, PlatzierenPayload p) {
		ServerLevel level = spieler.level();
		BlockPos ursprung = p.ursprung();
		// höchstens 128 Blöcke vom Spieler entfernt und dort darf er bauen
		if (ursprung.distToCenterSqr(spieler.position()) > Bauer.MAX_ABSTAND * Bauer.MAX_ABSTAND || !level.mayInteract(spieler, ursprung)) {
			return fehler(bereichMeldung());
		}
		Stil stil = Bauer.stilFuer(level, ursprung, p.stil());
		Gelaendebauer.Boden boden = Gelaendebauer.Boden.fuer(stil);
		Long2ObjectLinkedOpenHashMap<BlockState> aenderungen = new Long2ObjectLinkedOpenHashMap<>();
		// 1) das Gelände: eine Geländeform
		Gelaendeform form = formFuer(p.bauId());
		if (form != null) {
			// The field is treated as square: feld.length is used for both the x and the z extent
			// below.
			int[][] feld = form.hoehenfeld(p.breite(), p.hoehe(), ursprung.asLong());
			// With a 9-wide field, mitte is 4, so the corner is moved 4 blocks in -x and -z and
			// the origin lands on the centre column; that column's height sets the vertical
			// extent.
			int mitte = feld.length / 2;
			int hoehe = feld[mitte][mitte];
			BlockPos ecke = ursprung.offset(-mitte, 0, -mitte);
			// For height 12 at origin Y 64, the checked Y range is 64 to 75.
			Optional<Component> grenzen = pruefeGrenzen(level, ecke.getX(), ecke.getZ(),
					ecke.getX() + feld.length - 1, ecke.getZ() + feld.length - 1,
					ursprung.getY(), ursprung.getY() + hoehe - 1);
			if (grenzen.isPresent()) {
				return fehler(grenzen);
			}
			// Only BERG gets a snow line derived from the centre height; every other form passes
			// -1.
			int schneeAb = form == Gelaendeform.BERG ? Gelaendeform.schneeAb(hoehe) : -1;
			Gelaendebauer.form(level, feld, ecke, boden, schneeAb, aenderungen);
			// The name is a translation key; Locale.ROOT keeps lowercasing of the enum name
			// independent of the server's locale.
			return new Ergebnis(Optional.empty(), aenderungen, "form.baumeister." + form.name().toLowerCase(Locale.ROOT));
		}
		// 2) das Gebäude: ein Bauplan
		Optional<Bauplan> gefunden = p.bauId() == null ? Optional.empty() : Archiv.get().finde(p.bauId());
		if (gefunden.isEmpty()) {
			return fehler(meldung("chat.baumeister.unbekannt", "Unbekanntes Gebäude: %s", p.bauId()));
		}
		Bauplan plan = gefunden.get();
		// floorMod keeps the quarter count in 0 to 3, for example -1 becomes 3.
		int viertel = Math.floorMod(p.viertel(), 4);
		// gr[0] is the rotated width and gr[1] the rotated depth; an odd number of quarters swaps
		// them.
		int[] gr = Drehung.groesse(plan.breite(), plan.tiefe(), viertel);
		BlockPos ecke = Bauer.minEcke(ursprung, gr[0], gr[1]);
		int rand = Gelaendeplan.RAND;
		// geprüft wird mit einem Rand rundum und einer Schicht über dem Bau
		Optional<Component> grenzen = pruefeGrenzen(level, ecke.getX() - rand, ecke.getZ() - rand,
				ecke.getX() + gr[0] - 1 + rand, ecke.getZ() + gr[1] - 1 + rand,
				ecke.getY() + plan.untersteSchicht(), ecke.getY() + plan.hoehe() + 1);
		if (grenzen.isPresent()) {
			return fehler(grenzen);
		}
		// The foundation goes in before the building, so building cells at the same position
		// replace foundation states and come later in iteration order.
		Gelaendebauer.fundament(level, ecke, gr[0], gr[1], plan.hoehe(), boden, aenderungen);
		gebaeude(level, plan, ecke, viertel, stil, aenderungen);
		return new Ergebnis(Optional.empty(), aenderungen, plan.name());
	}

	/** Das Gebäude: jede Zelle des gedrehten Bauplans direkt in die Änderungen. */
	private static void gebaeude(
		ServerLevel level, Bauplan plan, BlockPos ecke, int viertel, Stil stil, Long2ObjectLinkedOpenHashMap<BlockState> aenderungen
	) {
		// One state per palette entry, resolved once, so each cell only needs an array lookup.
		BlockState[] zustaende = Bauer.zustaende(level.registryAccess().lookupOrThrow(Registries.BLOCK), plan, viertel, stil);
		// dx, y and dz are offsets from the minimum corner. putAndMoveToLast moves an already
		// present position to the end, so the map's order follows the last write.
		Bauer.zellen(plan, viertel, (dx, y, dz, eintrag) ->
			aenderungen.putAndMoveToLast(
				BlockPos.asLong(ecke.getX() + dx, ecke.getY() + y, ecke.getZ() + dz), zustaende[eintrag]
			)
		);
	}

	/** Liegt der Bereich in der Welthöhe, innerhalb der Weltgrenze und in geladenen Chunks? */
	private static Optional<Component> pruefeGrenzen(
		ServerLevel level, int minX, int minZ, int maxX, int maxZ, int minY, int maxY
	) {
		// The requested Y range must lie completely inside the level's height limits.
		if (minY < level.getMinY() || maxY > level.getMaxY()) {
			return meldung("chat.baumeister.welthoehe", "Der Bau passt hier nicht in die Welthöhe.");
		}
		WorldBorder grenze = level.getWorldBorder();
		// Only two opposite corners at the lowest Y are tested against the border.
		if (!grenze.isWithinBounds(new BlockPos(minX, minY, minZ)) || !grenze.isWithinBounds(new BlockPos(maxX, minY, maxZ))) {
			return bereichMeldung();
		}
		// je Chunk geprüft, nicht Block für Block
		for (int cx = SectionPos.blockToSectionCoord(minX); cx <= SectionPos.blockToSectionCoord(maxX); cx++) {
			for (int cz = SectionPos.blockToSectionCoord(minZ); cz <= SectionPos.blockToSectionCoord(maxZ); cz++) {
				// The first chunk that is not loaded ends the check.
				if (!level.hasChunk(cx, cz)) {
					return meldung("chat.baumeister.nicht_geladen", "Die Baufläche ist nicht vollständig geladen.");
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Prüft die Baufläche gegen Server-Schutz an allen Punkten aus {@link #pruefpunkte}.
	 */
	public static Optional<Component> pruefeFlaeche(ServerPlayer spieler, ServerLevel level, BoundingBox flaeche) {
		// The respawn position is passed so that the point of the area closest to spawn is among
		// those tested.
		for (BlockPos punkt : pruefpunkte(flaeche, level.getRespawnData().pos())) {
			// The first point the player may not interact with stops the loop and yields the
			// message.
			if (!level.mayInteract(spieler, punkt)) {
				return meldung(
					"chat.baumeister.bereich_flaeche",
					"Ein Teil der Baufläche liegt in einem geschützten Bereich oder außerhalb der Weltgrenze."
				);
			}
		}
		return Optional.empty();
	}

	/**
	 * Alle Punkte, die {@link #pruefeFlaeche} prüft: die acht Ecken, der Mittelpunkt,
	 * der in die Fläche gezogene Spawnpunkt auf Höhe des Mittelpunkts und je ein
	 * Punkt in jedem überdeckten Chunk.
	 */
	public static List<BlockPos> pruefpunkte(BoundingBox kasten, BlockPos spawn) {
		// Two values each for x, y and z give the eight corners. In a flat box some corners
		// coincide, and the list keeps duplicates.
		List<BlockPos> punkte = new ArrayList<>();
		for (int x : new int[]{kasten.minX(), kasten.maxX()}) {
			for (int y : new int[]{kasten.minY(), kasten.maxY()}) {
				for (int z : new int[]{kasten.minZ(), kasten.maxZ()}) {
					punkte.add(new BlockPos(x, y, z));
				}
			}
		}
		BlockPos mitte = kasten.getCenter();
		punkte.add(mitte);
		int y = mitte.getY();
		// Clamping moves spawn into the box, for example spawn X 0 with a box spanning X 100 to
		// 120 gives X 100.
		punkte.add(new BlockPos(Mth.clamp(spawn.getX(), kasten.minX(), kasten.maxX()), y, Mth.clamp(spawn.getZ(), kasten.minZ(), kasten.maxZ())));
		for (int cx = SectionPos.blockToSectionCoord(kasten.minX()); cx <= SectionPos.blockToSectionCoord(kasten.maxX()); cx++) {
			for (int cz = SectionPos.blockToSectionCoord(kasten.minZ()); cz <= SectionPos.blockToSectionCoord(kasten.maxZ()); cz++) {
				// sectionToBlockCoord(cx, 8) is the middle of the chunk, cx*16+8. Clamping keeps
				// points from edge chunks inside the box: for a box starting at X 110, chunk 6's
				// middle 104 becomes 110.
				punkte.add(new BlockPos(
					Mth.clamp(SectionPos.sectionToBlockCoord(cx, 8), kasten.minX(), kasten.maxX()),
					y,
					Mth.clamp(SectionPos.sectionToBlockCoord(cz, 8), kasten.minZ(), kasten.maxZ())
				));
			}
		}
		return punkte;
	}

	/**
	 * Returns null when no terrain form has this id, which sends plane to the blueprint branch.
	 */
	private static @Nullable Gelaendeform formFuer(String id) {
		for (Gelaendeform f : Gelaendeform.values()) {
			if (f.id().equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static Optional<Component> bereichMeldung() {
		return meldung("chat.baumeister.bereich", "Zu weit weg oder außerhalb des erlaubten Bereichs.");
	}

	/**
	 * The German text is used when the client has no translation for the key, with the arguments
	 * filled in.
	 */
	private static Optional<Component> meldung(String schluessel, String text, Object... argumente) {
		return Optional.of(Component.translatableWithFallback(schluessel, text, argumente));
	}
}
