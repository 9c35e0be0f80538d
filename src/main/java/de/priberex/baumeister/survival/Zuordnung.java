/*
 * Translates a block state string such as "oak_slab[type=double]" into a Bedarf, and decides
 * whether a standing block satisfies a target. bedarf parses the string twice, once through
 * blockId for the namespaced id and once through eigenschaften for the bracketed properties. It
 * then runs bedarfOhnePruefung, whose checks are tried in a fixed order where the first match
 * wins. Finally it downgrades a KOSTET result when the caller's predicate rejects any of its
 * items. The LUFT, FLUESSIG, AUSGELASSEN and ERSATZ tables are static, hold bare paths, and are
 * consulted only for the "minecraft" namespace.
 */
package de.priberex.baumeister.survival;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Die Übersetzung eines Palettenzustands in das, was er in Survival kostet.
 *
 * <p>Ist eines der Items eines {@code KOSTET}-Bedarfs unbekannt, gilt der ganze Block als
 * ausgelassen.
 */
public final class Zuordnung {

    /**
     * The namespace prefixed to bare ids, and the only namespace in which the path tables below
     * apply.
     */
    private static final String STANDARD = "minecraft";
    private static final String LUFT_ID = "minecraft:air";

    /**
     * Entries are paths without namespace, compared against the part of the id after the colon.
     */
    private static final Set<String> LUFT = Set.of("air", "cave_air", "void_air");
    private static final Set<String> FLUESSIG = Set.of("water", "lava", "bubble_column");
    private static final Set<String> AUSGELASSEN = Set.of(
            "bedrock",
            "spawner",
            "trial_spawner",
            "vault",
            "command_block",
            "chain_command_block",
            "repeating_command_block",
            "structure_block",
            "structure_void",
            "jigsaw",
            "barrier",
            "light",
            "end_portal",
            "end_portal_frame",
            "end_gateway",
            "nether_portal",
            "moving_piston",
            "piston_head",
            "fire",
            "soul_fire",
            "frosted_ice",
            "reinforced_deepslate",
            "budding_amethyst",
            "petrified_oak_slab",
            "powder_snow",
            "frogspawn",
            "test_block",
            "test_instance_block");

    /** Block → Item, das statt des Blocks beschafft wird. */
    private static final Map<String, String> ERSATZ = new HashMap<>();

    /** Zielblöcke, die jeder Block aus {@link #ERDE_ISTS} erfüllt. */
    private static final Set<String> ERDE_ZIELE =
            Set.of("minecraft:grass_block", "minecraft:dirt", "minecraft:dirt_path", "minecraft:farmland");

    /** Blöcke, die an einer Erdstelle als passend gelten. */
    private static final Set<String> ERDE_ISTS = Set.of(
            "minecraft:dirt",
            "minecraft:grass_block",
            "minecraft:dirt_path",
            "minecraft:farmland",
            "minecraft:podzol",
            "minecraft:mycelium");

    /** Wandvarianten; beschafft wird das Gegenstück ohne {@code wall_}. */
    private static final Pattern WAND =
            Pattern.compile("(?:(.*)_)?wall_(torch|sign|hanging_sign|banner|head|skull|fan)");

    /** Eigenschaften, die die Menge eines Blocks statt dessen Aussehen sagen. */
    private static final List<String> MENGEN_EIGENSCHAFTEN =
            List.of("candles", "pickles", "eggs", "layers", "flower_amount", "segment_amount");

    static {
        // Keys and values are bare paths. At lookup the value gets the block's own namespace,
        // which is always "minecraft" because the lookup is restricted to vanilla ids.
        ERSATZ.put("redstone_wire", "redstone");
        ERSATZ.put("tripwire", "string");
        ERSATZ.put("wheat", "wheat_seeds");
        ERSATZ.put("carrots", "carrot");
        ERSATZ.put("potatoes", "potato");
        ERSATZ.put("beetroots", "beetroot_seeds");
        ERSATZ.put("cocoa", "cocoa_beans");
        ERSATZ.put("sweet_berry_bush", "sweet_berries");
        ERSATZ.put("melon_stem", "melon_seeds");
        ERSATZ.put("attached_melon_stem", "melon_seeds");
        ERSATZ.put("pumpkin_stem", "pumpkin_seeds");
        ERSATZ.put("attached_pumpkin_stem", "pumpkin_seeds");
        ERSATZ.put("torchflower_crop", "torchflower_seeds");
        ERSATZ.put("pitcher_crop", "pitcher_pod");
        ERSATZ.put("kelp_plant", "kelp");
        ERSATZ.put("cave_vines", "glow_berries");
        ERSATZ.put("cave_vines_plant", "glow_berries");
        ERSATZ.put("twisting_vines_plant", "twisting_vines");
        ERSATZ.put("weeping_vines_plant", "weeping_vines");
        ERSATZ.put("bamboo_sapling", "bamboo");
        ERSATZ.put("tall_seagrass", "seagrass");
        ERSATZ.put("big_dripleaf_stem", "big_dripleaf");
        // Paired with passt, a grass target is bought as dirt, yet podzol or mycelium already
        // standing there also counts as done.
        ERSATZ.put("grass_block", "dirt"); // wird als Erde beschafft
        ERSATZ.put("dirt_path", "dirt");
        ERSATZ.put("farmland", "dirt");
        // Gefüllte Kessel kosten nur den Kessel.
        ERSATZ.put("water_cauldron", "cauldron");
        ERSATZ.put("lava_cauldron", "cauldron");
        ERSATZ.put("powder_snow_cauldron", "cauldron");
    }

    private Zuordnung() {}

    /**
     * Was ein Palettenzustand in Survival kostet.
     *
     * @param zustand der Palettenblock
     * @param itemBekannt ob ein Item bekannt ist
     * @return die Beschaffung
     */
    public static Bedarf bedarf(String zustand, Predicate<String> itemBekannt) {
        // A state with no brackets yields an empty property map, so it falls through to the plain
        // one-item case unless a path rule applies.
        final var block = blockId(zustand);
        final var bedarf = bedarfOhnePruefung(block, eigenschaften(zustand));
        // A single unknown item voids the whole block. For a potted plant with a known flower_pot
        // but an unknown plant, the result is AUSGELASSEN with no items.
        if (bedarf.art() == Art.KOSTET) {
            for (final var posten : bedarf.posten()) {
                if (!itemBekannt.test(posten.item())) {
                    return new Bedarf(Art.AUSGELASSEN, block, List.of());
                }
            }
        }
        return bedarf;
    }

    /** Der Zustand ohne seine Eigenschaftsliste, stets mit Namensraum; {@code null} oder leer ergibt Luft. */
    public static String blockId(String zustand) {
        if (zustand == null) {
            return LUFT_ID;
        }
        final var t = zustand.trim();
        // Everything from the first '[' on is cut off. For example, " oak_log[axis=y] " becomes
        // "minecraft:oak_log", and "[a=b]" becomes air.
        final var klammer = t.indexOf('[');
        final var nur = (klammer < 0 ? t : t.substring(0, klammer)).trim();
        if (nur.isEmpty()) {
            return LUFT_ID;
        }
        // An existing namespace is kept as written, so "mod:x" stays "mod:x".
        return nur.indexOf(':') < 0 ? STANDARD + ':' + nur : nur;
    }

    /**
     * Ob eine Stelle schon so steht, wie das Ziel sie fordert. Bei Erdzielen genügt jeder Erdblock aus
     * {@link #ERDE_ISTS}.
     */
    public static boolean passt(String zielBlock, String istBlock) {
        // Both sides are normalized, so "dirt" matches "minecraft:dirt". The dirt rule is one-way:
        // target grass_block with podzol standing passes, but target podzol with dirt standing
        // fails.
        final var ziel = blockId(zielBlock);
        final var ist = blockId(istBlock);
        return ziel.equals(ist) || (ERDE_ZIELE.contains(ziel) && ERDE_ISTS.contains(ist));
    }

    private static Bedarf bedarfOhnePruefung(String block, Map<String, String> eigenschaften) {
        // The id always contains a colon here because it comes from blockId. Splitting at the
        // first colon keeps any further colons in the path.
        final var ns = block.substring(0, block.indexOf(':'));
        final var pfad = block.substring(block.indexOf(':') + 1);
        final var vanilla = ns.equals(STANDARD);

        // Air, fluids and skipped blocks are decided before any property is read, so their state
        // never adds cost.
        if (vanilla && LUFT.contains(pfad)) {
            return new Bedarf(Art.LUFT, block, List.of());
        }
        if (vanilla && FLUESSIG.contains(pfad)) {
            return new Bedarf(Art.FLUESSIG, block, List.of());
        }
        if (vanilla && (AUSGELASSEN.contains(pfad) || pfad.startsWith("infested_"))) {
            return new Bedarf(Art.AUSGELASSEN, block, List.of());
        }

        // Obere Hälften und Kopfteile kosten nichts eigenes.
        if ("upper".equals(eigenschaften.get("half")) || "head".equals(eigenschaften.get("part"))) {
            // The upper half or head part gets TEIL with no items, so a door or bed is paid once
            // through its other part.
            return new Bedarf(Art.TEIL, block, List.of());
        }

        // Doppelstufen kosten zwei Stufen.
        if (pfad.endsWith("_slab") && "double".equals(eigenschaften.get("type"))) {
            // The item is the slab block itself with amount 2.
            return kostet(block, new Posten(block, 2));
        }

        // WAND must match the whole path and applies in any namespace. "oak_wall_sign" gives
        // "oak_sign", "wall_torch" gives "torch", and "soul_wall_torch" gives "soul_torch".
        final var wand = WAND.matcher(pfad);
        if (wand.matches()) {
            final var vorn = wand.group(1) == null ? "" : wand.group(1) + '_';
            return kostet(block, new Posten(ns + ':' + vorn + wand.group(2), 1));
        }

        if (vanilla && ERSATZ.containsKey(pfad)) {
            return kostet(block, new Posten(ns + ':' + ERSATZ.get(pfad), 1));
        }

        // Topfpflanzen kosten den Topf und die Pflanze.
        if (pfad.startsWith("potted_")) {
            // Two bush names are mapped to their item names. Any other plant keeps its path, so
            // "potted_red_tulip" costs a flower_pot and a red_tulip.
            var pflanze = pfad.substring("potted_".length());
            pflanze = switch (pflanze) {
                case "azalea_bush" -> "azalea";
                case "flowering_azalea_bush" -> "flowering_azalea";
                default -> pflanze;
            };
            return kostet(block, new Posten(ns + ":flower_pot", 1), new Posten(ns + ':' + pflanze, 1));
        }

        // Stapelblöcke: der Zustand ist die Menge.
        for (final var name : MENGEN_EIGENSCHAFTEN) {
            if (eigenschaften.containsKey(name)) {
                return kostet(block, new Posten(block, menge(eigenschaften.get(name))));
            }
        }

        // Kerzenkuchen kosten einen Kuchen und die Kerze.
        if (pfad.equals("candle_cake") || pfad.endsWith("_candle_cake")) {
            // Dropping "_cake" yields the candle id: "candle_cake" gives "candle" and
            // "red_candle_cake" gives "red_candle".
            final var kerze = pfad.substring(0, pfad.length() - "_cake".length());
            return kostet(block, new Posten(ns + ":cake", 1), new Posten(ns + ':' + kerze, 1));
        }

        // Every other block costs one of itself.
        return kostet(block, new Posten(block, 1));
    }

    private static Bedarf kostet(String block, Posten... posten) {
        return new Bedarf(Art.KOSTET, block, List.of(posten));
    }

    private static int menge(String wert) {
        try {
            // Values below 1 become 1, and a non-numeric value also gives 1. For example, "0"
            // gives 1 and "x" gives 1.
            return Math.max(1, Integer.parseInt(wert));
        } catch (final NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> eigenschaften(String zustand) {
        final var ergebnis = new HashMap<String, String>();
        if (zustand == null) {
            return ergebnis;
        }
        final var t = zustand.trim();
        final var klammer = t.indexOf('[');
        if (klammer < 0) {
            return ergebnis;
        }
        // Without a closing ']' the rest of the string after '[' is used.
        final var ende = t.lastIndexOf(']');
        final var inhalt = ende > klammer ? t.substring(klammer + 1, ende) : t.substring(klammer + 1);
        for (final var paar : inhalt.split(",")) {
            final var gleich = paar.indexOf('=');
            // A piece without '=' or starting with '=' is skipped. Keys and values are trimmed,
            // and a repeated key keeps its last value.
            if (gleich > 0) {
                ergebnis.put(paar.substring(0, gleich).trim(), paar.substring(gleich + 1).trim());
            }
        }
        return ergebnis;
    }
}
