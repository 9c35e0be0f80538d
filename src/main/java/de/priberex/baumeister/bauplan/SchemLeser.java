/*
 * Decodes Sponge schematic data, v3 nested under a Schematic compound and v2 at the root, into a
 * Bauplan. The palette maps state strings to numbers and is turned into a list indexed by number.
 * The block data holds one VarInt per cell, in the same x, z, y order as Bauplan's index. Unlike
 * NbtLeser, any malformed palette or block data throws IllegalArgumentException instead of being
 * skipped. Structure voids become -1.
 */
package de.priberex.baumeister.bauplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;

/**
 * Liest Schematic-Dateien ({@code .schem}, Sponge v2 und v3) in den gemeinsamen
 * {@link Bauplan} (Gegenstück zu {@link NbtLeser}).
 */
public final class SchemLeser {
	private static final String STRUKTUR_LEER = "minecraft:structure_void";

	private SchemLeser() {
	}

	/** Daten eines {@code .schem} zum gemeinsamen Bauplan; Formatfehler lösen Ausnahmen aus. */
	public static Bauplan lies(CompoundTag wurzel, String id, String name, String kategorie, Quelle quelle) {
		// Sponge v3 schachtelt alles unter "Schematic", v2 legt Palette und Daten direkt dort ab
		CompoundTag schem;
		CompoundTag palettenTag;
		byte[] daten;
		String datenName;
		// The presence of a Schematic compound selects the v3 layout.
		Optional<CompoundTag> schematicTag = wurzel.getCompound("Schematic");
		if (schematicTag.isPresent()) {
			schem = schematicTag.get();
			CompoundTag bloeckeTag = schem.getCompound("Blocks").orElseThrow(() -> new IllegalArgumentException("Schematic ohne Blocks-Abschnitt"));
			palettenTag = bloeckeTag.getCompound("Palette").orElseThrow(() -> new IllegalArgumentException("Schematic ohne Palette"));
			// datenName only names the tag in error messages.
			daten = bloeckeTag.getByteArray("Data").orElseThrow(() -> new IllegalArgumentException("Schematic ohne BlockData (Tag Data)"));
			datenName = "BlockData (Data)";
		} else {
			schem = wurzel;
			// Without Width and Palette at the root, the data counts as neither version.
			if (!wurzel.contains("Width") || !wurzel.contains("Palette")) {
				throw new IllegalArgumentException("Unbekanntes Schematic-Format (weder Sponge v2 noch v3)");
			}
			palettenTag = wurzel.getCompound("Palette").orElseThrow(() -> new IllegalArgumentException("Schematic ohne Palette"));
			daten = wurzel.getByteArray("BlockData").orElseThrow(() -> new IllegalArgumentException("Schematic ohne BlockData"));
			datenName = "BlockData";
		}
		// Größen sind short ohne Vorzeichen (bis 65535)
		int breite = schem.getShortOr("Width", (short) 0) & 0xffff;
		int hoehe = schem.getShortOr("Height", (short) 0) & 0xffff;
		// Length is the depth. Masking reads a stored short of -32768 as 32768.
		int tiefe = schem.getShortOr("Length", (short) 0) & 0xffff;
		// vor dem Anlegen des Blockfelds prüfen
		long volumen = (long) breite * hoehe * tiefe;
		// A 256x256x257 schematic (16,842,752 blocks) already exceeds MAX_VOLUMEN.
		if (breite <= 0 || hoehe <= 0 || tiefe <= 0 || volumen > Bauplan.MAX_VOLUMEN) {
			throw new IllegalArgumentException("Schematic mit ungültiger Größe " + breite + "x" + hoehe + "x" + tiefe);
		}
		// Each number must fall in 0 to size-1 and appear only once. With exactly size keys, every
		// slot in namen gets filled and none stays null.
		int eintraege = palettenTag.size();
		String[] namen = new String[eintraege];
		for (String schluessel : palettenTag.keySet()) {
			int nummer = palettenTag.getIntOr(schluessel, -1);
			if (nummer < 0 || nummer >= eintraege || namen[nummer] != null) {
				throw new IllegalArgumentException("Schematic mit ungültiger Palette (Eintrag " + schluessel + ")");
			}
			namen[nummer] = zustandText(schluessel);
		}
		List<String> palette = new ArrayList<>(Arrays.asList(namen));
		// The volume is at most MAX_VOLUMEN here, so the cast to int cannot overflow.
		int[] bloecke = new int[(int) volumen];
		int pos = 0;
		// Cell i is read in data order, which matches index = x + breite*(z + tiefe*y).
		for (int i = 0; i < bloecke.length; i++) {
			// ein VarInt je Block: 7 Bit je Byte, höchstes Bit heißt "weiter"
			int wert = 0;
			int stelle = 0;
			int gelesen;
			do {
				if (pos >= daten.length) {
					throw new IllegalArgumentException(datenName + " ist zu kurz oder abgeschnitten (Block " + i + " von " + bloecke.length + ")");
				}
				// A VarInt of more than five bytes is rejected before a sixth byte is read.
				if (stelle >= 5) {
					throw new IllegalArgumentException(datenName + " enthält ein ungültiges VarInt (länger als 5 Bytes)");
				}
				// The byte is sign-extended, but only its low 7 bits and the 0x80 flag are used.
				// The bytes 0xAC, 0x02 give 44 + (2 << 7) = 300.
				gelesen = daten[pos++];
				wert |= (gelesen & 0x7F) << (7 * stelle);
				stelle++;
			} while ((gelesen & 0x80) != 0);
			// A fifth byte can set the sign bit, so negative values are rejected here along with
			// numbers past the palette.
			if (wert < 0 || wert >= palette.size()) {
				throw new IllegalArgumentException(
					datenName + " verweist auf Palettenindex " + wert + ", die Palette hat nur " + palette.size() + " Einträge"
				);
			}
			// Structure voids stay in the palette but their cells become -1.
			bloecke[i] = STRUKTUR_LEER.equals(palette.get(wert)) ? -1 : wert;
		}
		// Uses the constructor without the sinking flag, so a schematic never starts below the
		// surface.
		return new Bauplan(id, name, kategorie, quelle, breite, hoehe, tiefe, palette, bloecke);
	}

	/**
	 * Schematic-Schlüssel sind bereits fertige Blockzustände wie {@code minecraft:oak_stairs[facing=north]};
	 * fehlende Namensräume werden ergänzt, die Eigenschaften sortiert.
	 */
	private static String zustandText(String roh) {
		// Turns oak_stairs[half=top, facing=north] into
		// minecraft:oak_stairs[facing=north,half=top].
		int klammer = roh.indexOf('[');
		String blockName = klammer < 0 ? roh : roh.substring(0, klammer);
		if (blockName.indexOf(':') < 0) {
			blockName = "minecraft:" + blockName;
		}
		// Without a closing bracket, the properties are dropped and only the block name is
		// returned.
		if (klammer < 0 || !roh.endsWith("]")) {
			return blockName;
		}
		TreeMap<String, String> sortiert = new TreeMap<>();
		// Pairs without '=' or with an empty name are dropped.
		for (String paar : roh.substring(klammer + 1, roh.length() - 1).split(",")) {
			int gleich = paar.indexOf('=');
			if (gleich > 0) {
				sortiert.put(paar.substring(0, gleich).trim(), paar.substring(gleich + 1).trim());
			}
		}
		// Brackets with no usable pair give the bare name.
		if (sortiert.isEmpty()) {
			return blockName;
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
