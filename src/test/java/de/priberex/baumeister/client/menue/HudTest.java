/*
 * Checks the HUD line shown while a plan is held in hand: the cost figures it gets from the
 * server, the placeholder while waiting, and the error or plain hint when no cost applies.
 */
package de.priberex.baumeister.client.menue;

import static de.priberex.baumeister.client.menue.MenueTest.hat;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.priberex.baumeister.Spiel;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    @Test
    void hudZeigtKostenDesServers(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("gamemode survival", "look 0 64 8", "key g", "tick", "click 370 222", "frame");
            // Right after the hand-over, before any tick, only the waiting text is drawn; twenty
            // ticks later the server's material list replaces it.
            hat(aus, "\"Rote Scheune als Baustelle: Rechtsklick setzt", "#FFAAAAAA \"Wird berechnet …\"");
            hat(spiel.zeilen("tick 20", "frame"), "\"Material an dieser Stelle:\"", "\"0 / 161\"", "\"Oak Door\"");
        }
    }

    @Test
    void hudFehlerOhneZielUndImKreativ(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("gamemode survival", "tp 120 65 0", "look 124 64 0", "key g", "tick",
                    "click 370 222", "tick 20", "frame");
            // At x 124 the target area is not fully loaded, and the HUD reports that as an error
            // line.
            hat(aus, "#FFFF5555 \"Die Baufläche ist nicht vollständig geladen.\"");
            // Looking up at y 300 gives no target, so neither the load error nor a pending request
            // remains.
            aus = spiel.zeilen("look 120 300 0", "tick 20", "frame");
            hat(aus, "\"Rote Scheune als Baustelle:");
            assertFalse(aus.contains("Die Baufläche") || aus.contains("Wird berechnet"), aus);
            // In creative the hint drops "als Baustelle" and no material is listed.
            aus = spiel.zeilen("gamemode creative", "look 120 64 8", "tick 20", "frame");
            hat(aus, "\"Rote Scheune: Rechtsklick setzt");
            assertFalse(aus.contains("Material an") || aus.contains("Wird berechnet"), aus);
        }
    }
}
