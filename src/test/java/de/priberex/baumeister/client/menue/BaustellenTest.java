/*
 * Checks the site tab of the menu in survival: the details of a placed barn, the instant-build
 * button with the reason it is unavailable, and giving a site up. mitBaustelle places the site and
 * opens the tab, and each expectation is matched against the frame dump with MenueTest.hat.
 */
package de.priberex.baumeister.client.menue;

import static de.priberex.baumeister.client.menue.MenueTest.hat;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.priberex.baumeister.Spiel;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaustellenTest {
    /**
     * Label as printed when instant build is not available; the tests expect #FFFFFFFF when it is.
     */
    static final String SOFORT_AUS = "#FFA0A0A0 \"Sofort fertig bauen\"";

    /** Setzt im Survival eine Scheune bei 0 65 6 und öffnet den Baustellen-Reiter. */
    static Spiel mitBaustelle(Path ordner, String... vorher) {
        Spiel spiel = Spiel.starte(ordner);
        // The placement must be confirmed in chat before the extra lines run. Setup such as a
        // blocking chest therefore happens after the site exists but before the tab is first
        // opened.
        hat(spiel.zeilen("gamemode survival", "look 0 64 8", "key g", "tick", "click 370 222", "tick 20", "key use",
                "tick 3"), "[chat] Baustelle angelegt: Rote Scheune");
        spiel.zeilen(vorher);
        // Twenty-five ticks let the tab show the server's figures, such as "0 / 161".
        spiel.zeilen("key g", "tick", "click 345 10", "tick 25");
        return spiel;
    }

    @Test
    void baustelleZeigtDetailsUndBautSofort(@TempDir Path ordner) {
        try (Spiel spiel = mitBaustelle(ordner)) {
            String aus = spiel.zeilen("frame");
            hat(aus, "outline 11,34 168,48", "\"Rote Scheune · 0 %\"", "\"0, 65, 6 · von Spieler\"", "\"Fehlt noch:\"",
                    "\"0 / 161\"", "\"Oak Planks\"", SOFORT_AUS, "#FFFF5555 \"Es fehlt noch Material.\"");
            // 64 planks cover only part of the 161. Yet in creative the button turns #FFFFFFFF and
            // no missing-material line is shown.
            aus = spiel.zeilen("give minecraft:oak_planks 64", "gamemode creative", "tick 25", "frame");
            hat(aus, "\"64 / 161\"", "#FFFFFFFF \"Sofort fertig bauen\"");
            assertFalse(aus.contains("Es fehlt"), aus);
            // The click triggers instant build: after 40 ticks chat reports completion, the tab is
            // empty and 0 65 6 holds oak planks.
            hat(spiel.zeilen("click 300 200", "tick 40", "frame", "block 0 65 6"),
                    "[chat] Baustelle fertig: Rote Scheune", "\"Keine Baustellen. Wähle", "minecraft:oak_planks");
        }
    }

    @Test
    void sofortNurErlaubtSonstMitGrund(@TempDir Path ordner) {
        try (Spiel spiel = mitBaustelle(ordner, "setblock 3 66 9 minecraft:chest", "gamemode creative")) {
            String aus = spiel.zeilen("frame");
            // A chest inside the site blocks instant build even in creative, while giving up stays
            // available.
            hat(aus, SOFORT_AUS, "#FFFF5555 \"Erst von Hand abbauen: 1 Blöcke\"", "#FFFFFFFF \"Baustelle aufgeben\"");
            // With the chest gone, standing at x 300 is beyond the 128-block limit the label
            // names.
            aus = spiel.zeilen("setblock 3 66 9 minecraft:air", "tp 300 65 0", "tick 25", "frame");
            hat(aus, "\"Rote Scheune · 0 %\"", SOFORT_AUS, "\"Zu weit weg (höchstens 128 Blöcke)\"");
            // The click gives the site up. Afterwards the list is empty and the give-up label
            // shows the same #FFA0A0A0 as SOFORT_AUS.
            hat(spiel.zeilen("click 300 222", "tick 5", "frame"), "\"Keine Baustellen. Wähle",
                    "#FFA0A0A0 \"Baustelle aufgeben\"");
        }
    }
}
