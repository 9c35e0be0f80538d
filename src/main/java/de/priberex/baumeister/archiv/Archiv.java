/*
 * Keeps the plans from the bundled structure folder and from the user config folder as a single
 * immutable snapshot in a volatile field. Readers therefore always see a list, an id map and a
 * category list that belong together. laden rebuilds the snapshot from disk, registriereFuerTest
 * swaps in a changed copy, and the accessors only read the current snapshot. Category order comes
 * from ordne: five fixed names first, then any others in alphabetical order.
 */
package de.priberex.baumeister.archiv;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Der Archiv-Dienst: mitgelieferte und eigene Bauten gemeinsam.
 */
public final class Archiv {
	/**
	 * ordne starts from these, so all five always appear, even when no plan uses them.
	 */
	private static final List<String> FESTE_KATEGORIEN = List.of(
		"dorf", "tuerme", "mauern", "natur", "eigene");
	private static final Archiv INSTANZ = new Archiv();

	/**
	 * Bundling the three views lets one field write replace them together.
	 */
	private record Stand(List<Bauplan> alle, Map<String, Bauplan> nachId, List<String> kategorien) {}

	/**
	 * Even the empty start state lists the five fixed categories.
	 */
	private volatile Stand stand = new Stand(List.of(), Map.of(), ordne(List.of()));

	private Archiv() {}

	public static Archiv get() {
		return INSTANZ;
	}

	/** Liest beide Quellen neu. */
	public void laden(Path konfigArchiv) {
		List<Bauplan> neu = new ArrayList<>();
		try {
			FabricLoader.getInstance().getModContainer(Baumeister.MOD_ID).ifPresent(mod -> {
				// A missing folder becomes null, for which leseOrdner returns an empty list.
				Path ressourcen = mod.findPath("data/" + Baumeister.MOD_ID + "/structure").orElse(null);
				for (var plan : ArchivLeser.leseOrdner(ressourcen, Quelle.MITGELIEFERT,
					Baumeister.MOD_ID + ":")) {
					// Übersetzungsschlüssel aus dem letzten Teil der ID, ohne Modpräfix.
					String name = "bau." + Baumeister.MOD_ID + "."
						+ plan.id().substring(plan.id().lastIndexOf('/') + 1)
							.replace(Baumeister.MOD_ID + ":", "");
					// Rebuilds each plan with a translation key in place of the display name:
					// "baumeister:dorf/haus" gives "bau.baumeister.haus", and "baumeister:haus"
					// (no slash, index -1) loses its prefix through replace and gives the same
					// key.
					neu.add(new Bauplan(plan.id(), name, plan.kategorie(), plan.quelle(),
						plan.breite(), plan.hoehe(), plan.tiefe(), plan.palette(), plan.bloecke(),
						plan.versenkt()));
				}
			});
		} catch (RuntimeException e) {
			// Plans added before the failure stay in the list, and the user folder is still read.
			Baumeister.LOGGER.warn("Mitgelieferte Bauten nicht lesbar", e);
		}
		neu.addAll(ArchivLeser.leseOrdner(konfigArchiv, Quelle.EIGENE, "eigene:"));

		// Bei doppelten IDs gewinnt die erste Fassung.
		Map<String, Bauplan> nachId = new LinkedHashMap<>();
		for (Bauplan plan : neu) {
			// LinkedHashMap keeps load order, and putIfAbsent keeps the earlier plan for a
			// repeated ID.
			nachId.putIfAbsent(plan.id(), plan);
		}
		List<String> gesamt = new ArrayList<>();
		for (Bauplan plan : nachId.values()) {
			gesamt.add(plan.kategorie());
		}
		// The list keeps load order; the map from Map.copyOf is only used for lookups.
		stand = new Stand(List.copyOf(nachId.values()), Map.copyOf(nachId), ordne(gesamt));
		Baumeister.LOGGER.info("Archiv geladen: {} Bauten", nachId.size());
	}

	/** Ersetzt oder ergänzt einen Bauplan im laufenden Archiv. */
	public void registriereFuerTest(Bauplan plan) {
		Map<String, Bauplan> nachId = new LinkedHashMap<>(stand.nachId());
		List<Bauplan> alle = new ArrayList<>(stand.alle());
		// A replaced plan moves to the end of the list.
		alle.removeIf(alt -> alt.id().equals(plan.id()));
		alle.add(plan);
		nachId.put(plan.id(), plan);
		List<String> kategorien = new ArrayList<>();
		for (Bauplan b : alle) {
			kategorien.add(b.kategorie());
		}
		stand = new Stand(List.copyOf(alle), Map.copyOf(nachId), ordne(kategorien));
	}

	public List<Bauplan> alle() {
		return stand.alle();
	}

	public Optional<Bauplan> finde(String id) {
		return Optional.ofNullable(stand.nachId().get(id));
	}

	public List<String> kategorien() {
		return stand.kategorien();
	}

	/** Reihenfolge: dorf, tuerme, mauern, natur, eigene, danach alphabetisch. */
	public static List<String> ordne(Collection<String> gefunden) {
		List<String> ergebnis = new ArrayList<>(FESTE_KATEGORIEN);
		// TreeSet sorts and removes duplicates; for example, {natur, burgen, burgen, alt} gives
		// dorf, tuerme, mauern, natur, eigene, alt, burgen.
		for (String k : new TreeSet<>(gefunden)) {
			if (!FESTE_KATEGORIEN.contains(k)) {
				ergebnis.add(k);
			}
		}
		return ergebnis;
	}
}
