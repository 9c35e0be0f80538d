/*
 * Maps block-state strings to style-specific replacements using fixed tables for four styles. A
 * static block fills the tables once when the class loads. tausche splits off the bracketed
 * properties, looks up the bare name, and otherwise swaps an oak prefix for the style's wood. Any
 * other style, and any name without a match, returns the input unchanged.
 */
package de.priberex.baumeister.stil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Tauscht Blocknamen je nach Stil gegen passende Ersatzblöcke.
 *
 * <p>Namen ohne Eintrag bleiben unverändert.
 */
public final class Materialtausch {

    private static final String MC = "minecraft:";
    private static final String EICHE = MC + "oak_";

    /**
     * Only TAIGA, WUESTE, SAVANNE and SCHNEE get tables. A lookup for AUTO or EBENE returns null,
     * and tausche then returns the input unchanged.
     */
    private static final Map<Stil, Map<String, String>> TABELLE = new EnumMap<>(Stil.class);
    /**
     * Holds the same four keys as TABELLE, so the oak fallback never reads a missing wood prefix.
     */
    private static final Map<Stil, String> EICHE_ERSATZ = new EnumMap<>(Stil.class);

    static {
        // The empty maps must exist before any call to zeile, which fills them with TABELLE.get
        // and would fail on a missing map.
        for (Stil s : new Stil[] {Stil.TAIGA, Stil.WUESTE, Stil.SAVANNE, Stil.SCHNEE}) {
            TABELLE.put(s, new HashMap<>());
        }
        EICHE_ERSATZ.put(Stil.TAIGA, "spruce_");
        EICHE_ERSATZ.put(Stil.WUESTE, "birch_");
        EICHE_ERSATZ.put(Stil.SAVANNE, "acacia_");
        EICHE_ERSATZ.put(Stil.SCHNEE, "spruce_");

        // Ausgang, Taiga, Wüste, Savanne, Schnee.
        zeile("oak_log", "spruce_log", "cut_sandstone", "acacia_log", "stripped_spruce_log");
        zeile("oak_planks", "spruce_planks", "smooth_sandstone", "acacia_planks", "spruce_planks");
        zeile("oak_stairs", "spruce_stairs", "smooth_sandstone_stairs", "acacia_stairs",
                "spruce_stairs");
        zeile("oak_slab", "spruce_slab", "smooth_sandstone_slab", "acacia_slab", "spruce_slab");
        zeile("stripped_oak_log", "stripped_spruce_log", "smooth_sandstone", "stripped_acacia_log",
                "stripped_spruce_log");
        zeile("grass_block", "podzol", "sand", "grass_block", "snow_block");
        zeile("cobblestone", "mossy_cobblestone", "sandstone", "cobblestone", "stone_bricks");
        zeile("cobblestone_stairs", "mossy_cobblestone_stairs", "sandstone_stairs",
                "cobblestone_stairs", "stone_brick_stairs");
        zeile("cobblestone_slab", "mossy_cobblestone_slab", "sandstone_slab", "cobblestone_slab",
                "stone_brick_slab");
        zeile("cobblestone_wall", "mossy_cobblestone_wall", "sandstone_wall", "cobblestone_wall",
                "stone_brick_wall");
    }

    private Materialtausch() {}

    /**
     * Adds one source name and its four replacements, all prefixed with "minecraft:", in the order
     * taiga, desert, savanna, snow.
     */
    private static void zeile(
            String ausgang, String taiga, String wueste, String savanne, String schnee) {
        TABELLE.get(Stil.TAIGA).put(MC + ausgang, MC + taiga);
        TABELLE.get(Stil.WUESTE).put(MC + ausgang, MC + wueste);
        TABELLE.get(Stil.SAVANNE).put(MC + ausgang, MC + savanne);
        TABELLE.get(Stil.SCHNEE).put(MC + ausgang, MC + schnee);
    }

    /**
     * Tauscht den Blocknamen eines Zustands für den Stil; Eigenschaften in Klammern bleiben
     * erhalten. Eichenblöcke ohne eigenen Eintrag erhalten die Holzart des Stils.
     */
    public static String tausche(String zustand, Stil stil) {
        Map<String, String> tabelle = TABELLE.get(stil);
        if (tabelle == null) return zustand;
        // Example: "minecraft:oak_stairs[facing=north]" with SCHNEE splits into the name
        // "minecraft:oak_stairs" and the rest "[facing=north]", and becomes
        // "minecraft:spruce_stairs[facing=north]".
        int klammer = zustand.indexOf('[');
        String name = klammer < 0 ? zustand : zustand.substring(0, klammer);
        String rest = klammer < 0 ? "" : zustand.substring(klammer);
        String ersatz = tabelle.get(name);
        // The fallback runs only when the table has no entry, so explicit rows take precedence.
        // For example, "minecraft:oak_fence" with WUESTE becomes "minecraft:birch_fence", but
        // "minecraft:oak_log" becomes "minecraft:cut_sandstone". Names like
        // "minecraft:dark_oak_planks" do not start with the oak prefix and stay unchanged.
        if (ersatz == null && name.startsWith(EICHE)) {
            ersatz = MC + EICHE_ERSATZ.get(stil) + name.substring(EICHE.length());
        }
        return ersatz == null ? zustand : ersatz + rest;
    }
}
