package de.priberex.baumeister.gelaende;

import java.util.Locale;
import java.util.Random;

/** Die Form des zu bebauenden Geländes. */
public enum Gelaendeform {

    BERG(15, 101, 8, 80),
    HUEGEL(9, 61, 3, 20);

    private static final int GITTER = 8;

    public final int minBreite;
    public final int maxBreite;
    public final int minHoehe;
    public final int maxHoehe;

    Gelaendeform(int minBreite, int maxBreite, int minHoehe, int maxHoehe) {
        this.minBreite = minBreite;
        this.maxBreite = maxBreite;
        this.minHoehe = minHoehe;
        this.maxHoehe = maxHoehe;
    }

    /** Die ID der Form. */
    public String id() {
        return "baumeister:form/" + name().toLowerCase(Locale.ROOT);
    }

    /** Ab dieser Höhe liegt Schnee – 60 % der Gesamthöhe. */
    public static int schneeAb(int hoehe) {
        // Truncates toward zero, e.g. height 15 gives 9.
        return (int) (hoehe * 0.6);
    }

    /**
     * Das Höhenfeld des Geländes. Die Mitte hat die volle Höhe, zu den Rändern fällt es ab.
     * Berg und Hügel unterscheiden sich in der Kurve.
     */
    public int[][] hoehenfeld(int breite, int hoehe, long seed) {
        // Width and height are clamped into this form's range first, so any request yields a
        // field, e.g. BERG with breite 200 gives 101.
        int b = Math.max(minBreite, Math.min(maxBreite, breite));
        int h = Math.max(minHoehe, Math.min(maxHoehe, hoehe));
        // Clamping can leave an even width only through the caller's value, and the increment can
        // push it one past maxBreite (HUEGEL 60 becomes 61, still within).
        if (b % 2 == 0) b++; // eine echte Mitte braucht eine ungerade Breite
        int mitte = b / 2;
        double[][] gitter = this == BERG ? rauschGitter(seed, b) : null;

        int[][] feld = new int[b][b];
        for (int x = 0; x < b; x++) {
            for (int z = 0; z < b; z++) {
                // r is the distance from the centre normalised to 0..1; corners beyond the
                // inscribed circle are capped at 1 and so reach height 0.
                double r = Math.min(1.0, Math.hypot(x - mitte, z - mitte) / (b / 2.0));
                double wert;
                if (this == BERG) {
                    double rauschen = rauschen(gitter, x, z); // [-1, 1]
                    // Steil hinauf zur Spitze – und gezackt dabei, wie ein Berg eben ist.
                    wert = h * Math.pow(1.0 - r, 1.5) * (1.0 + 0.15 * rauschen * (1.0 - r));
                } else {
                    // Eine sanfte Kuppe.
                    wert = h * (Math.cos(Math.PI * r) + 1.0) / 2.0;
                }
                // Rounding can overshoot from the noise term, so the value is clamped back into
                // 0..h.
                feld[x][z] = (int) Math.max(0, Math.min(h, Math.round(wert)));
            }
        }
        // Forced because noise and rounding need not leave the centre at exactly h.
        feld[mitte][mitte] = h; // die Mitte ist die höchste Stelle
        return feld;
    }

    // Ein glattes Rauschen aus gröberen Zufallswerten.
    private static double[][] rauschGitter(long seed, int breite) {
        // One grid cell per GITTER columns plus two spare, so rauschen can read x0 + 1 even at the
        // last column, e.g. b 101 gives 14 cells.
        int n = breite / GITTER + 2;
        Random zufall = new Random(seed);
        double[][] gitter = new double[n][n];
        for (double[] zeile : gitter) {
            for (int i = 0; i < n; i++) zeile[i] = zufall.nextDouble() * 2 - 1;
        }
        return gitter;
    }

    /**
     * Bilinear interpolation between the four surrounding grid values, smoothed by glatt; stays
     * within the range of those values, -1..1.
     */
    private static double rauschen(double[][] gitter, int x, int z) {
        double gx = x / (double) GITTER;
        double gz = z / (double) GITTER;
        int x0 = (int) gx;
        int z0 = (int) gz;
        double tx = glatt(gx - x0);
        double tz = glatt(gz - z0);
        double oben = gitter[x0][z0] + (gitter[x0 + 1][z0] - gitter[x0][z0]) * tx;
        double unten = gitter[x0][z0 + 1] + (gitter[x0 + 1][z0 + 1] - gitter[x0][z0 + 1]) * tx;
        return oben + (unten - oben) * tz;
    }

    /**
     * Smoothstep: 0 at 0, 1 at 1, flat at both ends, so neighbouring cells join without a kink.
     */
    private static double glatt(double t) {
        return t * t * (3 - 2 * t);
    }
}
