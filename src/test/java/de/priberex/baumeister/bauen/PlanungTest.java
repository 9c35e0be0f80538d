/*
 * Checks that each refused placement request is answered with one exact chat line: too far away,
 * unknown id, not fitting the world height, area not loaded, outside a shrunken world border, and
 * adventure or spectator mode, which also blocks undo.
 */
package de.priberex.baumeister.bauen;

import static de.priberex.baumeister.bauen.KreativBauTest.SCHEUNE;
import static de.priberex.baumeister.bauen.KreativBauTest.sende;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.stil.Stil;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanungTest {
    /**
     * Sends with no turn and the EBENE style, ticks once so the server handles the packet, and
     * returns the trimmed output, which must be the single reply line.
     */
    private static String antwort(Spiel spiel, String id, int x, int y, int z, int breite, int hoehe) {
        sende(id, x, y, z, 0, Stil.EBENE, breite, hoehe);
        return spiel.zeilen("tick").trim();
    }

    @Test
    void ablehnungenBauenNichts(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String bereich = "[chat] Zu weit weg oder außerhalb des erlaubten Bereichs.";
            String hoehe = "[chat] Der Bau passt hier nicht in die Welthöhe.";
            // x=200 is too far from the freshly started player.
            assertEquals(bereich, antwort(spiel, SCHEUNE, 200, 65, 0, 0, 0));
            assertEquals("[chat] Unbekanntes Gebäude: baumeister:dorf/keins", antwort(spiel, "baumeister:dorf/keins", 0, 65, 0, 0, 0));
            spiel.zeilen("tp 0 300 0");
            // After teleporting to y=300, a barn anchored at 314 and a berg 30 high anchored at
            // 300 both exceed the world height.
            assertEquals(hoehe, antwort(spiel, SCHEUNE, 0, 314, 0, 0, 0));
            assertEquals(hoehe, antwort(spiel, "baumeister:form/berg", 0, 300, 0, 41, 30));
            spiel.zeilen("tp 120 65 0");
            // With the player at x=120, an anchor at 124 is close enough but its area is not fully
            // loaded.
            assertEquals("[chat] Die Baufläche ist nicht vollständig geladen.", antwort(spiel, SCHEUNE, 124, 65, 0, 0, 0));
            spiel.launcher.player().level().getWorldBorder().setSize(100);
            // With the world border shrunk to 100, x=46 gets the same range message as a distance
            // that is too large.
            assertEquals(bereich, antwort(spiel, SCHEUNE, 46, 65, 0, 0, 0));
            String modus = "[chat] Baumeister geht im Abenteuer- und Zuschauermodus nicht.";
            spiel.zeilen("gamemode adventure");
            assertEquals(modus, antwort(spiel, SCHEUNE, 0, 65, 0, 0, 0));
            spiel.zeilen("gamemode spectator");
            assertEquals(modus, antwort(spiel, SCHEUNE, 0, 65, 0, 0, 0));
            assertEquals(modus, spiel.zeilen("/baumeister rueckgaengig").trim());
            spiel.zeilen("gamemode creative");
            // Back in creative, undo passes the mode check and reports that there is nothing to
            // undo.
            assertEquals("[chat] Nichts zum Zurücknehmen.", spiel.zeilen("/baumeister rueckgaengig").trim());
        }
    }
}
