package de.priberex.baumeister.archiv;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.NbtLeser;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.bauplan.SchemLeser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;

/**
 * Liest einen Ordnerbaum aus Strukturdateien in Bauten.
 */
public final class ArchivLeser {
	private ArchivLeser() {}

	private static final String EIGENE = "eigene";

	// Obergrenze für die gelesenen NBT-Daten je Datei.
	static final long MAX_NBT_BYTES = 512L * 1024 * 1024;

	public static List<Bauplan> leseOrdner(Path wurzel, Quelle quelle, String idPraefix) {
		return leseOrdner(wurzel, quelle, idPraefix, MAX_NBT_BYTES);
	}

	/** Gibt die Bauten nach Kategorie, Name und ID sortiert zurück. Eine kaputte Datei bricht den
	 * ganzen Abgleich nicht ab; sie wird mit Dateinamen gemeldet. */
	static List<Bauplan> leseOrdner(Path wurzel, Quelle quelle, String idPraefix, long maxBytes) {
		List<Bauplan> ergebnis = new ArrayList<>();
		if (wurzel == null || !Files.isDirectory(wurzel)) {
			return ergebnis;
		}
		List<Path> dateien;
		// Files.walk descends into all subfolders; only the first level below the root counts as
		// category.
		try (Stream<Path> s = Files.walk(wurzel)) {
			dateien = s.filter(Files::isRegularFile)
				.filter(ArchivLeser::istBekannt)
				.toList();
		} catch (IOException | RuntimeException e) {
			// Ein unlesbarer Ordner bricht das Laden nicht ab.
			Baumeister.LOGGER.warn("Archivordner {} nicht lesbar", wurzel, e);
			return ergebnis;
		}
		for (Path datei : dateien) {
			try {
				ergebnis.add(leseDatei(wurzel, datei, quelle, idPraefix, maxBytes));
			} catch (IOException | RuntimeException e) {
				// Only the file name and exception text are logged, so many broken files do not
				// fill the log with stack traces.
				Baumeister.LOGGER.warn("Archivdatei {} übersprungen: {}", datei.getFileName(), e.toString());
			}
		}
		// Sorting makes the order independent of the file system walk order.
		ergebnis.sort(Comparator.comparing(Bauplan::kategorie)
			.thenComparing(Bauplan::name).thenComparing(Bauplan::id));
		return ergebnis;
	}

	private static boolean istBekannt(Path datei) {
		String name = datei.getFileName().toString().toLowerCase(Locale.ROOT);
		return name.endsWith(".nbt") || name.endsWith(".schem");
	}

	private static Bauplan leseDatei(Path wurzel, Path datei, Quelle quelle,
			String idPraefix, long maxBytes) throws IOException {
		Path relativ = wurzel.relativize(datei);
		List<String> teile = new ArrayList<>();
		for (Path t : relativ) {
			teile.add(t.toString());
		}
		String dateiname = teile.get(teile.size() - 1);
		boolean istSchem = dateiname.toLowerCase(Locale.ROOT).endsWith(".schem");
		// istBekannt guarantees an extension, so lastIndexOf('.') is never -1 here.
		String ohneEndung = dateiname.substring(0, dateiname.lastIndexOf('.'));
		teile.set(teile.size() - 1, ohneEndung);

		// Liegt eine Datei nicht in einem Unterordner, kommt sie in „eigene“.
		String id = idPraefix + String.join("/", teile).toLowerCase(Locale.ROOT);
		String kategorie = teile.size() > 1 ? teile.get(0).toLowerCase(Locale.ROOT) : EIGENE;
		String name = anzeigename(ohneEndung);

		CompoundTag tag;
		try (InputStream in = Files.newInputStream(datei)) {
			tag = NbtIo.readCompressed(in, NbtAccounter.create(maxBytes));
		}
		// Schem files skip the data fixer; only .nbt structures are raised to the current data
		// version.
		if (istSchem) {
			return SchemLeser.lies(tag, id, name, kategorie, quelle);
		}
		return NbtLeser.lies(aktualisiere(tag), id, name, kategorie, quelle);
	}

	// Datenversion, auf die ältere Strukturdateien angehoben werden.
	private static final int AKTUELLE_DATENVERSION = 4790;

	// Das Fehlen des Fixers wird nur einmal gemeldet.
	private static volatile boolean fixerFehltGemeldet = false;

	/** Hebt das Bauteil auf den aktuellen Stand. Bereits aktuelle Dateien bleiben
	 * unberührt. Schlägt der Fixer fehl, bleibt die Datei unverändert. */
	static CompoundTag aktualisiere(CompoundTag tag) {
		// Files without a data version are treated as current and returned unchanged.
		if (NbtUtils.getDataVersion(tag, AKTUELLE_DATENVERSION) >= AKTUELLE_DATENVERSION) {
			return tag;
		}
		try {
			return DataFixTypes.STRUCTURE.update(DataFixers.getDataFixer(), tag,
				NbtUtils.getDataVersion(tag, AKTUELLE_DATENVERSION), AKTUELLE_DATENVERSION);
		} catch (RuntimeException | LinkageError e) {
			// The flag is not atomic, so two threads may both log once; that only repeats the
			// warning.
			if (!fixerFehltGemeldet) {
				fixerFehltGemeldet = true;
				Baumeister.LOGGER.warn("Alte Strukturdateien bleiben unverändert, DataFixer nicht verfügbar: {}",
					e.toString());
			}
			return tag;
		}
	}

	/** Aus „rote_scheune“ wird „Rote scheune“. */
	private static String anzeigename(String ohneEndung) {
		String name = ohneEndung.replace('_', ' ');
		// Only the first letter is changed; an empty name is returned as it is.
		return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
	}
}
