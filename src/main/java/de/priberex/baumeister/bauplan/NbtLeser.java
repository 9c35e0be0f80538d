/*
 * Turns the data of a structure file into a Bauplan. It validates the size before allocating
 * anything and takes the palette, or the first of several palettes. Each palette entry becomes a
 * state string with sorted properties. A block array starts out all -1 and is filled from the
 * block list. Invalid entries and structure voids are skipped silently rather than rejected.
 */
package de.priberex.baumeister.bauplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Liest Strukturdateien ({@code .nbt}) in den gemeinsamen {@link Bauplan}.
 *
 * <p>Hat die Datei ein Int-Tag baumeister_versenkt ungleich 0, fängt der Bau eine
 * Schicht unter der Oberfläche an (siehe {@link Bauplan#untersteSchicht()}).
 */
public final class NbtLeser {
	/**
	 * Palette entries with this name are left empty in the plan instead of being placed.
	 */
	private static final String STRUKTUR_LEER = "minecraft:structure_void";

	/** Kennzeichen, dass der Bau einsinkt (siehe {@link #lies}). */
	public static final String VERSENKT = "baumeister_versenkt";

	private NbtLeser() {
	}

	/** Macht aus den Rohdaten einer {@code .nbt} einen Bauplan. */
	public static Bauplan lies(CompoundTag tag, String id, String name, String kategorie, Quelle quelle) {
		// A missing size tag yields an empty list, which fails the length check.
		ListTag groesse = tag.getListOrEmpty("size");
		if (groesse.size() < 3) {
			throw new IllegalArgumentException("Strukturdatei ohne gültige Größe");
		}
		// Missing entries default to 0, which the size check below rejects.
		int breite = groesse.getIntOr(0, 0);
		int hoehe = groesse.getIntOr(1, 0);
		int tiefe = groesse.getIntOr(2, 0);
		// vor dem Anlegen des Blockfelds prüfen
		if (breite <= 0 || hoehe <= 0 || tiefe <= 0 || (long) breite * hoehe * tiefe > Bauplan.MAX_VOLUMEN) {
			// Reached for 300x300x300 = 27,000,000 blocks. The product is computed in long so that
			// very large sizes cannot wrap around into the valid range.
			throw new IllegalArgumentException("Strukturdatei mit ungültiger Größe " + breite + "x" + hoehe + "x" + tiefe);
		}
		ListTag rohPalette = tag.getListOrEmpty("palette");
		if (rohPalette.isEmpty()) {
			// Dateien mit mehreren Paletten: die erste nehmen
			ListTag palettes = tag.getListOrEmpty("palettes");
			if (!palettes.isEmpty()) {
				// Only the first palette is used; the others are ignored.
				rohPalette = palettes.getListOrEmpty(0);
			}
		}
		List<String> palette = new ArrayList<>();
		for (int i = 0; i < rohPalette.size(); i++) {
			// A palette entry keeps its position i, which is the state number that block entries
			// refer to.
			palette.add(zustandText(rohPalette.getCompoundOrEmpty(i)));
		}
		int[] bloecke = new int[breite * hoehe * tiefe];
		// Positions that no block entry fills stay -1, meaning nothing.
		Arrays.fill(bloecke, -1);
		// The record keeps this same array, so the writes below show up in the returned plan. Its
		// index method gives the x, z, y layout.
		Bauplan leer = new Bauplan(id, name, kategorie, quelle, breite, hoehe, tiefe, palette, bloecke, tag.getIntOr(VERSENKT, 0) != 0);
		ListTag rohBloecke = tag.getListOrEmpty("blocks");
		for (int i = 0; i < rohBloecke.size(); i++) {
			CompoundTag block = rohBloecke.getCompoundOrEmpty(i);
			ListTag pos = block.getListOrEmpty("pos");
			// Missing coordinates default to -1 and are dropped by the range check.
			int x = pos.getIntOr(0, -1);
			int y = pos.getIntOr(1, -1);
			int z = pos.getIntOr(2, -1);
			int zustand = block.getIntOr("state", -1);
			// Out-of-range positions and unknown state numbers are skipped without an error.
			if (x < 0 || y < 0 || z < 0 || x >= breite || y >= hoehe || z >= tiefe || zustand < 0 || zustand >= palette.size()) {
				continue;
			}
			// Structure voids stay -1, so their positions remain empty.
			if (STRUKTUR_LEER.equals(palette.get(zustand))) {
				continue;
			}
			// If the same position appears twice, the later entry wins.
			bloecke[leer.index(x, y, z)] = zustand;
		}
		return leer;
	}

	/** Block-Zustandsschlüssel als Text: {@code minecraft:oak_stairs[east=true,facing=north]}. */
	private static String zustandText(CompoundTag eintrag) {
		// An entry without a name is read as air.
		String blockName = eintrag.getStringOr("Name", "minecraft:air");
		CompoundTag eigenschaften = eintrag.getCompoundOrEmpty("Properties");
		if (eigenschaften.isEmpty()) {
			return blockName;
		}
		// Sorting the property names makes the same state give the same string whatever the tag
		// order was.
		TreeMap<String, String> sortiert = new TreeMap<>();
		for (String schluessel : eigenschaften.keySet()) {
			Tag wert = eigenschaften.get(schluessel);
			// Properties whose value cannot be read as a string are dropped.
			String text = wert == null ? null : wert.asString().orElse(null);
			if (text != null) {
				sortiert.put(schluessel, text);
			}
		}
		StringBuilder text = new StringBuilder(blockName).append('[');
		boolean erstes = true;
		for (Map.Entry<String, String> e : sortiert.entrySet()) {
			if (!erstes) {
				text.append(',');
			}
			text.append(e.getKey()).append('=').append(e.getValue());
			erstes = false;
		}
		return text.append(']').toString();
	}
}
