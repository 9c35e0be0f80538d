/*
 * Keeps the client-only ghost visibility flag in a JSON file in the Fabric config directory,
 * loaded lazily on first access and written after each toggle. laden works only once: a missing
 * file is created with the defaults, and an unreadable or malformed file is logged and replaced by
 * defaults in memory only. That file stays on disk until the next toggle overwrites it.
 */
package de.priberex.baumeister.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.priberex.baumeister.Baumeister;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Was Baumeister nur den Client angeht. {@code config/baumeister-client.json}.
 */
public final class ClientEinstellungen {

    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static Werte aktuell = new Werte();
    /**
     * Set before the file is read, so a failed load is not retried on every access.
     */
    private static boolean geladen;

    /**
     * A key missing from the file keeps its default true, since Gson fills an instance built by
     * the no-args constructor.
     */
    private static final class Werte {
        boolean geisterSichtbar = true;
    }

    private ClientEinstellungen() {}

    /** Ob die grauen Geisterbilder der Baustellen gezeigt werden. */
    public static boolean geisterSichtbar() {
        laden();
        return aktuell.geisterSichtbar;
    }

    /** Schaltet die Geisterbilder um und speichert den Zustand sofort. */
    public static void umschalten() {
        laden();
        aktuell.geisterSichtbar = !aktuell.geisterSichtbar;
        speichern();
    }

    static void laden() {
        if (geladen) {
            return;
        }
        geladen = true;

        Path datei = datei();
        if (!Files.exists(datei)) {
            aktuell = new Werte();
            speichern();
            return;
        }

        try (Reader reader = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
            Werte gelesen = GSON.fromJson(reader, Werte.class);
            // Gson returns null for an empty file, which also falls back to defaults.
            aktuell = gelesen == null ? new Werte() : gelesen;
        } catch (IOException | JsonParseException e) {
            // Eine kaputte Datei bricht nichts ab: mit dem Standard weiter, die Datei bleibt
            // unangetastet.
            Baumeister.LOGGER.error("{} ist fehlerhaft, nehme Standardwerte (Datei bleibt unver\u00e4ndert)", datei, e);
            aktuell = new Werte();
        }
    }

    private static void speichern() {
        Path datei = datei();
        try {
            // Creates the config directory if needed; a write error is only logged, and the value
            // in memory stays toggled.
            Files.createDirectories(datei.getParent());
            try (Writer writer = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                GSON.toJson(aktuell, writer);
            }
        } catch (IOException e) {
            Baumeister.LOGGER.error("Konnte {} nicht schreiben", datei, e);
        }
    }

    private static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("baumeister-client.json");
    }
}
