/*
 * Tests the client settings file config/baumeister-client.json: h toggles the ghost images of
 * build sites, shows the new state as an overlay and writes it to the file; a valid file is read,
 * and a broken one falls back to visible without being overwritten.
 */
package de.priberex.baumeister.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import de.priberex.baumeister.Spiel;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EinstellungenTest {
    /** Die Einstellungen werden einmal je Prozess gelesen; hier für jeden Test neu. */
    static void neuLesen() throws Exception {
        // Resets the private static flag geladen by reflection so the next access reads the file
        // again; renaming that field breaks these tests.
        var geladen = ClientEinstellungen.class.getDeclaredField("geladen");
        geladen.setAccessible(true);
        geladen.setBoolean(null, false);
    }

    static boolean gespeichert(Path datei) throws Exception {
        return JsonParser.parseString(Files.readString(datei)).getAsJsonObject().get("geisterSichtbar").getAsBoolean();
    }

    @Test
    void hSchaltetUmUndSpeichert(@TempDir Path ordner) throws Exception {
        Path datei = ordner.resolve("config/baumeister-client.json");
        try (Spiel spiel = Spiel.starte(ordner)) {
            neuLesen();
            String aus = spiel.zeilen("key h", "tick");
            assertTrue(aus.contains("[overlay] Baustellen-Geisterbilder: aus"), aus);
            assertFalse(gespeichert(datei));
            aus = spiel.zeilen("key h", "tick");
            assertTrue(aus.contains("[overlay] Baustellen-Geisterbilder: an"), aus);
            assertTrue(gespeichert(datei));
        }
    }

    @Test
    void dateiGelesenKaputteBleibtUnberuehrt(@TempDir Path ordner) throws Exception {
        Path datei = ordner.resolve("config/baumeister-client.json");
        Files.createDirectories(datei.getParent());
        Files.writeString(datei, "{\"geisterSichtbar\": false}");
        try (Spiel spiel = Spiel.starte(ordner)) {
            neuLesen();
            assertFalse(ClientEinstellungen.geisterSichtbar());
            Files.writeString(datei, "{kaputt");
            neuLesen();
            // The tick makes the client read again; the broken JSON yields true and the file keeps
            // its text.
            spiel.zeilen("tick");
            assertTrue(ClientEinstellungen.geisterSichtbar());
            assertEquals("{kaputt", Files.readString(datei));
        }
    }
}
