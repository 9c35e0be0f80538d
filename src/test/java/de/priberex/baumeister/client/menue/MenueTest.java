/*
 * Checks the placement menu opened with key g. It covers the tabs, list filtering by typed text,
 * which entry stays selected across search and tab changes, the width and height sliders, and
 * handing the selection to the hand. Each test reads the frame dump as text, and the outline
 * coordinates tell which list row is selected.
 */
package de.priberex.baumeister.client.menue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.Spiel;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenueTest {
    /**
     * Fails on the first missing text and prints the whole output, so callers can list the
     * expected snippets in any order.
     */
    static void hat(String aus, String... texte) {
        for (String t : texte) assertTrue(aus.contains(t), t + " fehlt in\n" + aus);
    }

    @Test
    void menueListetFiltertWaehltUndUebergibt(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("key g", "tick", "frame");
            // The first row is outlined right after opening, so the barn is selected by default.
            hat(aus, "\"Dorf\"", "\"Tuerme\"", "\"Mauern\"", "\"Natur\"", "\"Eigene\"", "outline 11,54 168,68",
                    "\"Rote Scheune\"", "\"7 × 6 × 7, 205 Blöcke – mitgeliefert\"", "\"Stil: Auto\"");
            // Without switching to survival, no site tab appears.
            assertFalse(aus.contains("Baustellen"), aus);
            hat(spiel.zeilen("type sch", "frame"), "\"sch\"", "outline 11,54 168,68", "\"Rote Scheune\"");
            // This click closes the menu and passes the barn on, so the HUD shows its placement
            // hint.
            aus = spiel.zeilen("click 380 222", "frame");
            assertNull(Minecraft.getInstance().screen);
            hat(aus, "\"Rote Scheune: Rechtsklick setzt");
        }
    }

    @Test
    void sucheUndReiterBehaltenOderSetzenAuswahl(@TempDir Path ordner) throws Exception {
        // A copy of the bundled barn structure goes into the own-plans folder, so the Eigene tab
        // has an entry.
        Path eigene = Files.createDirectories(ordner.resolve("config/baumeister/archiv/eigene"));
        try (var nbt = getClass().getResourceAsStream("/data/baumeister/structure/dorf/rote_scheune.nbt")) {
            Files.copy(nbt, eigene.resolve("mein_haus.nbt"));
        }
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("key g", "tick", "click 280 10", "frame");
            // On this tab the first row, sized 41 × 30 × 41, is selected.
            hat(aus, "outline 11,54 168,68", "\"Berg\"", "\"Hügel\"", "\"41 × 30 × 41");
            // "g" passt auf beide; Hügel bleibt gewählt statt des ersten Treffers
            aus = spiel.zeilen("click 20 72", "click 60 38", "type g", "frame");
            hat(aus, "\"g\"", "outline 11,68 168,82", "\"21 × 8 × 21", "\"Berg\"");
            // With no hit the selection is cleared and the place label is drawn in #FFA0A0A0.
            aus = spiel.zeilen("type x", "frame");
            hat(aus, "\"keine Treffer\"", "\"Nichts ausgewählt\"", "#FFA0A0A0 \"Platzieren\"");
            // Switching tabs resets the search to its placeholder and selects the first row again,
            // here the 7 × 6 × 7 barn.
            aus = spiel.zeilen("click 60 10", "frame");
            hat(aus, "\"Suchen …\"", "outline 11,54 168,68", "\"7 × 6 × 7", "#FFFFFFFF \"Platzieren\"");
            hat(spiel.zeilen("click 280 10", "frame"), "outline 11,54 168,68", "\"41 × 30 × 41");
            // The file name becomes both the display name and the shown source, and the own plan
            // gets no style line.
            aus = spiel.zeilen("click 350 10", "frame");
            hat(aus, "\"Mein haus\"", "\"7 × 6 × 7, 205 Blöcke – mein_haus.nbt\"");
            assertFalse(aus.contains("Stil:"), aus);
        }
    }

    @Test
    void reglerSchritteGrenzenUndMasseInDerHand(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("gamemode survival", "look 0 64 12", "key g", "tick", "click 235 10", "frame");
            // Berg's starting values: width 41, height 30.
            hat(aus, "\"Breite: 41\"", "\"Höhe: 30\"", "\"Baustelle setzen\"");
            // One click lowers the width to 35, and the size line follows.
            hat(spiel.zeilen("click 200 222", "frame"), "\"Breite: 35\"", "\"35 × 30 × 35");
            // Further slider clicks set width 15 and height 80, then width 101 and height 8.
            hat(spiel.zeilen("click 186 222", "click 302 222", "frame"), "\"Breite: 15\"", "\"Höhe: 80\"");
            hat(spiel.zeilen("click 241 222", "click 247 222", "frame"), "\"Breite: 101\"", "\"Höhe: 8\"");
            // Selecting Hügel resets the sliders to its own 21 and 8.
            hat(spiel.zeilen("click 20 72", "frame"), "\"Breite: 21\"", "\"Höhe: 8\"");
            // The same width click that gave Berg 15 gives Hügel 9, and height drops to 3, costing
            // 63 dirt.
            aus = spiel.zeilen("click 186 222", "click 247 222", "frame");
            hat(aus, "\"Breite: 9\"", "\"Höhe: 3\"", "\"Dirt\"", "\"0 / 63\"");
            // A double click on the row closes the menu. The HUD then asks the server about the 9
            // × 3 hill and gets the same 0 / 63.
            aus = spiel.zeilen("click 20 72 double", "tick 20", "frame");
            assertNull(Minecraft.getInstance().screen);
            hat(aus, "\"Hügel als Baustelle:", "\"Material an dieser Stelle:\"", "\"0 / 63\"");
        }
    }
}
