/*
 * Tests how the building archive is loaded from disk. Helpers build minimal structure and
 * schematic tags, write them below config/baumeister/archiv in a temporary game folder and capture
 * System.err so log lines can be checked. The tests cover loading at startup with the bundled
 * building and the user's own files, the naming and filtering rules of ArchivLeser.leseOrdner,
 * reloading by command with a permission check and a sync to the client, and the client catalog,
 * which leaves out oversized buildings when the server is remote but shares the server's list when
 * it runs locally.
 */
package de.priberex.baumeister.archiv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.client.ClientArchiv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.locale.Language;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchivTest {
    static ListTag liste(Tag... tags) {
        ListTag l = new ListTag();
        l.addAll(List.of(tags));
        return l;
    }

    /**
     * Builds a structure tag of size b×h×t with one stone palette entry and a single block at the
     * origin that uses index 0; only the size changes between tests.
     */
    static CompoundTag nbt(int b, int h, int t) {
        CompoundTag c = new CompoundTag(), stein = new CompoundTag(), block = new CompoundTag();
        c.put("size", liste(new IntTag(b), new IntTag(h), new IntTag(t)));
        stein.put("Name", new StringTag("minecraft:stone"));
        c.put("palette", liste(stein));
        block.put("pos", liste(new IntTag(0), new IntTag(0), new IntTag(0)));
        block.put("state", new IntTag(0));
        c.put("blocks", liste(block));
        return c;
    }

    /**
     * Builds a 1×1×1 schematic whose palette maps stone to 0 and whose single data byte selects
     * it.
     */
    static CompoundTag schem() {
        CompoundTag c = new CompoundTag(), palette = new CompoundTag();
        for (String k : List.of("Width", "Height", "Length")) c.put(k, new ShortTag((short) 1));
        palette.put("minecraft:stone", new IntTag(0));
        c.put("Palette", palette);
        c.put("BlockData", new ByteArrayTag(new byte[] {0}));
        return c;
    }

    static Path archiv(Path ordner) {
        return ordner.resolve("config/baumeister/archiv");
    }

    static void legeAn(Path ordner) throws IOException {
        NbtIo.writeCompressed(nbt(2, 2, 2), archiv(ordner).resolve("haeuser/haus.nbt"));
        NbtIo.writeCompressed(schem(), archiv(ordner).resolve("turm.schem"));
        // Plain text under an .nbt name, so parsing fails and the loader has to skip it with a
        // warning.
        Files.writeString(archiv(ordner).resolve("kaputt.nbt"), "kein nbt");
    }

    /**
     * Swaps System.err for a buffer while r runs and restores it in finally even if r throws, then
     * echoes the captured text to the real stream so it still shows in the test log.
     */
    static String fehlerAusgabe(Runnable r) {
        PrintStream vorher = System.err;
        ByteArrayOutputStream puffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(puffer, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            System.setErr(vorher);
        }
        vorher.print(puffer.toString(StandardCharsets.UTF_8));
        return puffer.toString(StandardCharsets.UTF_8);
    }

    static List<String> ids(List<Bauplan> plaene) {
        return plaene.stream().map(Bauplan::id).toList();
    }

    @Test
    void startLaedtMitgelieferteUndEigeneBauten(@TempDir Path ordner) throws IOException {
        legeAn(ordner);
        String log = fehlerAusgabe(() -> Spiel.starte(ordner).close());
        // 3 is the bundled barn plus haus.nbt and turm.schem; the broken file is not counted.
        assertTrue(log.contains("Archiv geladen: 3 Bauten"), log);
        assertTrue(log.contains("Archivdatei kaputt.nbt übersprungen"), log);
        // Splitting yields one more piece than there are matches, so this asserts exactly one
        // WARN, the one for kaputt.nbt.
        assertEquals(1, log.split("WARN").length - 1, log);
        // Bundled ids start with baumeister:, own files with eigene: followed by the path without
        // its extension; the category is the first folder, or eigene for a file at the archive
        // root.
        assertEquals(Map.of("baumeister:dorf/rote_scheune", "dorf", "eigene:haeuser/haus", "haeuser", "eigene:turm", "eigene"),
            Archiv.get().alle().stream().collect(Collectors.toMap(Bauplan::id, Bauplan::kategorie)));
        Bauplan scheune = Archiv.get().finde("baumeister:dorf/rote_scheune").orElseThrow();
        // The bundled building's name is a translation key resolved through Language, while an own
        // building's name is plain text taken from the file name.
        assertEquals("Rote Scheune", Language.getInstance().getOrDefault(scheune.name(), "?"));
        assertTrue(scheune.umfaerbbar() && scheune.anzahlBloecke() > 0);
        assertEquals("Haus", Archiv.get().finde("eigene:haeuser/haus").orElseThrow().name());
    }

    @Test
    void ordnerRegeln(@TempDir Path ordner) throws IOException {
        CompoundTag alt = nbt(1, 1, 1);
        alt.put("DataVersion", new IntTag(1343));
        // Upper-case folders and an upper-case .NBT ending: the id is lower-cased and the
        // underscore becomes a space in the name; only this file carries a DataVersion.
        NbtIo.writeCompressed(alt, ordner.resolve("Burgen/Tore/Grosses_Tor.NBT"));
        // A valid body under a .txt name is not among the results, so the file ending decides what
        // is read.
        NbtIo.writeCompressed(nbt(1, 1, 1), ordner.resolve("liesmich.txt"));
        List<Bauplan> plaene = ArchivLeser.leseOrdner(ordner, Quelle.EIGENE, "eigene:");
        assertEquals(List.of("eigene:burgen/tore/grosses_tor"), ids(plaene));
        assertEquals("burgen", plaene.get(0).kategorie());
        assertEquals("Grosses Tor", plaene.get(0).name());
        // Read again with the extra argument 20, the same folder yields no building and the skip
        // of Grosses_Tor.NBT is logged.
        String log = fehlerAusgabe(() -> assertEquals(List.of(), ArchivLeser.leseOrdner(ordner, Quelle.EIGENE, "e:", 20)));
        assertTrue(log.contains("Grosses_Tor.NBT übersprungen"), log);
    }

    @Test
    void neuladenZaehltUndSchicktAllen(@TempDir Path ordner) throws IOException {
        legeAn(ordner);
        try (Spiel spiel = Spiel.starte(ordner, true)) {
            // Written after startup, so it only shows up once the archive is reloaded.
            NbtIo.writeCompressed(nbt(1, 1, 1), archiv(ordner).resolve("haeuser/huette.nbt"));
            spiel.launcher.player().setPermissionLevel(1);
            // At permission level 1 the reload subcommand is reported as unknown, not as
            // forbidden.
            assertTrue(spiel.zeilen("/baumeister neuladen").contains("[chat] Unbekannter Befehl"));
            spiel.launcher.player().setPermissionLevel(2);
            String aus = spiel.zeilen("/baumeister neuladen", "tick");
            // 4 is the three buildings from startup plus huette; the extra tick lets the new list
            // reach the client, which must then match the server's in the same order.
            assertTrue(aus.contains("[chat] Archiv neu geladen: 4 Gebäude."), aus);
            assertEquals(ids(Archiv.get().alle()), ids(ClientArchiv.alle()));
            assertTrue(ids(ClientArchiv.alle()).contains("eigene:haeuser/huette"));
        }
    }

    @Test
    void katalogSammeltTeileOderZeigtLokalesArchiv(@TempDir Path ordner) throws IOException {
        // Two 80³ buildings and one 160³ building: the remote client catalog gets the barn, a and
        // b, but not riese, while the server archive holds all four.
        NbtIo.writeCompressed(nbt(80, 80, 80), archiv(ordner).resolve("a.nbt"));
        NbtIo.writeCompressed(nbt(80, 80, 80), archiv(ordner).resolve("b.nbt"));
        NbtIo.writeCompressed(nbt(160, 160, 160), archiv(ordner).resolve("riese.nbt"));
        String log = fehlerAusgabe(() -> {
            try (Spiel spiel = Spiel.starte(ordner, true)) {
                spiel.zeilen("tick");
                assertEquals(List.of("baumeister:dorf/rote_scheune", "eigene:a", "eigene:b"), ids(ClientArchiv.alle()));
                assertEquals(4, Archiv.get().alle().size());
            }
        });
        // Exactly one log line mentions eigene:riese in this form.
        assertEquals(1, log.split("eigene:riese hat").length - 1, log);
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("tick");
            // In a local game the client returns the server's own list object, not a copy, while
            // vomServer still holds three entries.
            assertSame(Archiv.get().alle(), ClientArchiv.alle());
            assertEquals(3, ClientArchiv.vomServer().size());
        }
    }
}
