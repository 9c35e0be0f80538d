package de.priberex.baumeister.gelaende;

/** Wie das Gelände an den Bau herangeschoben wird – reine Mathematik, ohne ein Welt-Wort. */
public final class Gelaendeplan {

    /** Breite des Randes um den Innenbereich, je Seite. */
    public static final int RAND = 3;

    private Gelaendeplan() {}

    /**
     * Die Zielhöhen des Feldes. {@code ist} ist das Feld samt umlaufendem Rand ({@link #RAND} je
     * Seite). Der Innenbereich wird eingeebnet; im Rand wird linear zum Gelände hin ausgeklungen.
     */
    public static int[][] zielHoehen(int[][] ist, int innenBreite, int innenTiefe, int basis) {
        int breite = innenBreite + 2 * RAND;
        int tiefe = innenTiefe + 2 * RAND;
        // Both dimensions must match exactly including the rim; ragged arrays are rejected column
        // by column.
        if (ist.length != breite) {
            throw new IllegalArgumentException("Falsche Breite des Höhenfelds: "
                    + ist.length + " statt " + breite);
        }
        for (int[] spalte : ist) {
            if (spalte.length != tiefe) {
                throw new IllegalArgumentException("Falsche Tiefe des Höhenfelds: "
                        + spalte.length + " statt " + tiefe);
            }
        }

        int innen = basis - 1; // eine Ebene unter der Basis
        int[][] ziel = new int[breite][tiefe];
        for (int x = 0; x < breite; x++) {
            for (int z = 0; z < tiefe; z++) {
                // Chebyshev distance: the ring index counted from the inner area, 1 at the inner
                // edge up to RAND at the outer edge.
                int d = Math.max(abstand(x, innenBreite), abstand(z, innenTiefe));
                if (d == 0) {
                    ziel[x][z] = innen;
                } else {
                    // t never reaches 1 inside the field, e.g. d 3 gives 0.75, so even the
                    // outermost ring is pulled a quarter toward the level.
                    double t = d / (double) (RAND + 1);
                    ziel[x][z] = (int) Math.round(innen + (ist[x][z] - innen) * t);
                }
            }
        }
        return ziel;
    }

    /** Der Abstand einer Spalte vom Innenbereich – null innerhalb. */
    private static int abstand(int index, int innen) {
        if (index < RAND) return RAND - index;
        // For the upper side, e.g. innen 10: index 13 is the last inner one (0), index 16 gives 3.
        return Math.max(0, index - (RAND + innen - 1));
    }
}
