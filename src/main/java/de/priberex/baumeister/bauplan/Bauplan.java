package de.priberex.baumeister.bauplan;

import java.util.List;

/**
 * Ein Bau im gemeinsamen Modell, unabhängig davon, woher die Daten kommen.
 * <p>
 * Die Bauteile liegen in {@link #bloecke} als Indizes in die {@link #palette}
 * (Block-Zustandsschlüssel wie {@code minecraft:oak_planks[east=true]}), in der
 * Reihenfolge x, dann z, dann y ({@code index = x + breite*(z + tiefe*y)}).
 * <p>
 * Ein Block-Wert von {@code -1} bedeutet „an dieser Stelle nichts“.
 */
public record Bauplan(
	String id,
	String name,
	String kategorie,
	Quelle quelle,
	int breite,
	int hoehe,
	int tiefe,
	List<String> palette,
	int[] bloecke,
	boolean versenkt
) {
	/** Größtes erlaubtes Volumen eines Bauplans. */
	public static final long MAX_VOLUMEN = 16_777_216L;

	private static final String LUFT = "minecraft:air";

	/** Wie {@link #Bauplan(String, String, String, Quelle, int, int, int, List, int[], boolean)}, nur ohne Einsenken. */
	public Bauplan(String id, String name, String kategorie, Quelle quelle, int breite, int hoehe, int tiefe, List<String> palette, int[] bloecke) {
		this(id, name, kategorie, quelle, breite, hoehe, tiefe, palette, bloecke, false);
	}

	/**
	 * Lehnt leere oder zu große Maße ab.
	 */
	public Bauplan {
		// The product is computed as `long` so that large sides cannot overflow `int`. For
		// example, 2048×2048×2048 would wrap. `MAX_VOLUMEN` is 256³.
		long voll = (long) breite * hoehe * tiefe;
		if (breite <= 0 || hoehe <= 0 || tiefe <= 0 || voll > MAX_VOLUMEN) {
			throw new IllegalArgumentException("Ungültige Bauplan-Größe " + breite + "x" + hoehe + "x" + tiefe);
		}
	}

	/**
	 * Unterste Schicht der Bauteile: {@code -1} bei eingesenkten Bauten, die eine
	 * Schicht unter der Oberfläche beginnen.
	 */
	public int untersteSchicht() {
		return versenkt ? -1 : 0;
	}

	/** Index in {@link #bloecke} für die Stelle (x, y, z); y zählt von der Baubasis an. */
	public int index(int x, int y, int z) {
		// x varies fastest, then z, then y. For example, with width 4 and depth 3, (x1, y1, z2)
		// gives 1 + 2·4 + 1·12 = 21.
		return x + z * breite + y * breite * tiefe;
	}

	/** Block-Zustandsschlüssel an dieser Stelle oder {@code null} für leer. */
	public String zustand(int x, int y, int z) {
		int eintrag = bloecke[index(x, y, z)];
		return eintrag < 0 ? null : palette.get(eintrag);
	}

	/**
	 * Anzahl der echten (nicht-leeren, nicht-Luft) Blöcke im Bau.
	 */
	public int anzahlBloecke() {
		int summe = 0;
		for (int eintrag : bloecke) {
			// Empty cells (−1) and air entries are not counted.
			if (eintrag >= 0 && !LUFT.equals(palette.get(eintrag))) {
				summe++;
			}
		}
		return summe;
	}

	/** Umfärbbar sind nur mitgelieferte Baupläne. */
	public boolean umfaerbbar() {
		return quelle == Quelle.MITGELIEFERT;
	}

	public int volumen() {
		// This cannot overflow, because the constructor caps the volume at `MAX_VOLUMEN`.
		return breite * hoehe * tiefe;
	}
}
