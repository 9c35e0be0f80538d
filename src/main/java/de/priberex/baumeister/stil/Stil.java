package de.priberex.baumeister.stil;

import java.util.Locale;

/** Der gewählte Stil eines Baus. */
public enum Stil {
    /**
     * The order is part of the wire format because NetzCodecs.STIL sends the ordinal; reordering
     * or inserting constants changes the meaning of sent values.
     */
    AUTO,
    EBENE,
    TAIGA,
    WUESTE,
    SAVANNE,
    SCHNEE;

    /** Der Schlüssel für den Namen in der Oberfläche. */
    public String uebersetzungsSchluessel() {
        return "stil.baumeister." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Schätzt den Stil anhand des Pfads einer Biom-ID. Ohne Treffer oder ohne ID bleibt die
     * Ebene.
     */
    public static Stil fuerBiom(String biomId) {
        if (biomId == null || biomId.isEmpty()) return EBENE;
        // Without a ':' the indexOf is -1, so the whole string is used as the path.
        String pfad = biomId.substring(biomId.indexOf(':') + 1);
        // The order decides overlaps: a path containing both "snowy" and "taiga" gives SCHNEE.
        // "grove" only as the whole path, since mangrove_swamp and cherry_grove are no snow biomes.
        if (enthaeltEins(pfad, "snowy", "frozen", "ice") || pfad.equals("grove")) return SCHNEE;
        if (enthaeltEins(pfad, "desert", "badlands")) return WUESTE;
        if (pfad.contains("savanna")) return SAVANNE;
        if (pfad.contains("taiga")) return TAIGA;
        return EBENE;
    }

    private static boolean enthaeltEins(String text, String... teile) {
        for (String teil : teile) if (text.contains(teil)) return true;
        return false;
    }
}
