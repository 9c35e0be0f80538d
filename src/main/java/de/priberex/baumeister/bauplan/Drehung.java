package de.priberex.baumeister.bauplan;

/**
 * Vierteldrehungen (im Uhrzeigersinn von oben gesehen) auf kleinen ganzzahligen
 * Koordinaten.
 * <p>
 * Das untere Eck bleibt bei (0, 0); nach einer oder drei Vierteldrehungen tauschen
 * Breite und Tiefe.
 */
public final class Drehung {
	private Drehung() {
	}

	/** Dreht den Punkt (x, z) aus einer {@code breite x tiefe} großen Schicht um {@code viertel} Vierteldrehungen. */
	public static int[] drehe(int x, int z, int breite, int tiefe, int viertel) {
		int rx = x;
		int rz = z;
		int b = breite;
		int t = tiefe;
		// `floorMod` turns negative and large turn counts into 0..3 steps.
		for (int i = Math.floorMod(viertel, 4); i > 0; i--) {
			// Each step maps (x, z) to (t − 1 − z, x) and swaps the sizes. For example, width 3
			// and depth 2 move (0, 0) to (1, 0).
			int nx = t - 1 - rz;
			rz = rx;
			rx = nx;
			int tmp = b;
			b = t;
			t = tmp;
		}
		return new int[] { rx, rz };
	}

	/** Breite und Tiefe der um {@code viertel} Vierteldrehungen gedrehten Schicht. */
	public static int[] groesse(int breite, int tiefe, int viertel) {
		// Only an odd number of turns swaps width and depth.
		return Math.floorMod(viertel, 2) == 0 ? new int[] { breite, tiefe } : new int[] { tiefe, breite };
	}
}
