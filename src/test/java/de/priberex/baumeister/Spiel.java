package de.priberex.baumeister;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import launcher.Launcher;

/** Startet den Launcher in einem eigenen Ordner und fängt ein, was er dem Spieler ausgibt. */
public final class Spiel implements AutoCloseable {
    public final Launcher launcher;

    private Spiel(Launcher launcher) {
        this.launcher = launcher;
    }

    public static Spiel starte(Path ordner) {
        return starte(ordner, false);
    }

    public static Spiel starte(Path ordner, boolean remote) {
        return new Spiel(Launcher.start(ordner, remote));
    }

    /** Führt die Konsolenzeilen aus wie ein Spieler und gibt zurück, was dabei ausgegeben wurde. */
    public String zeilen(String... zeilen) {
        // System.out is swapped only while the lines run. The finally block restores it even if a
        // line throws.
        PrintStream vorher = System.out;
        ByteArrayOutputStream puffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(puffer, true, StandardCharsets.UTF_8));
        try {
            for (String zeile : zeilen) launcher.line(zeile);
        } finally {
            System.setOut(vorher);
        }
        String text = puffer.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real output so test logs still show it.
        vorher.print(text);
        return text;
    }

    @Override
    public void close() {
        // Stops only when a server exists, so close also works when none is running.
        if (launcher.server() != null) launcher.stop();
    }
}
