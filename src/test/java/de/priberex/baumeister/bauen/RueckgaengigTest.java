/*
 * Tests undoing builds through /baumeister rueckgaengig and RueckgaengigPayload. Undo puts back
 * what a build replaced and removes what it placed, remembers at most ten builds, is refused in
 * survival, and is refused while a previous undo is still being restored.
 */
package de.priberex.baumeister.bauen;

import static de.priberex.baumeister.bauen.KreativBauTest.SCHEUNE;
import static de.priberex.baumeister.bauen.KreativBauTest.block;
import static de.priberex.baumeister.bauen.KreativBauTest.sende;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.netz.RueckgaengigPayload;
import de.priberex.baumeister.stil.Stil;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RueckgaengigTest {
    static final String ZURUECK = "[chat] Letzter Bau zurückgenommen.";
    static final String NICHTS = "[chat] Nichts zum Zurücknehmen.";

    @Test
    void nimmtDenBauZurueck(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // A stone block inside the barn's space that the build clears, used to check that undo
            // puts it back.
            spiel.zeilen("setblock -3 70 -3 minecraft:stone");
            sende(SCHEUNE, 0, 65, 0, 0, Stil.EBENE, 0, 0);
            spiel.zeilen("tick 2");
            assertEquals("minecraft:air", block(spiel, -3, 70, -3));
            assertEquals(ZURUECK, spiel.zeilen("/baumeister rueckgaengig").trim());
            spiel.zeilen("tick 2");
            assertEquals("minecraft:stone", block(spiel, -3, 70, -3));
            assertEquals("minecraft:air", block(spiel, 0, 65, 0));
            // The network packet reaches the same undo; with the history now empty it answers
            // NICHTS.
            ClientPlayNetworking.send(new RueckgaengigPayload());
            assertEquals(NICHTS, spiel.zeilen("tick").trim());
        }
    }

    @Test
    void hoechstensZehnUndImUeberlebenNicht(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Eleven builds on one spot, alternating TAIGA and EBENE: ten undos succeed and the
            // eleventh is refused, so the first build (i=0, TAIGA) stays with its spruce planks.
            for (int i = 0; i < 11; i++) {
                sende(SCHEUNE, 0, 65, 0, 0, i % 2 == 0 ? Stil.TAIGA : Stil.EBENE, 0, 0);
                spiel.zeilen("tick");
            }
            for (int i = 0; i < 10; i++) assertEquals(ZURUECK, spiel.zeilen("/baumeister rueckgaengig", "tick").trim());
            assertEquals(NICHTS, spiel.zeilen("/baumeister rueckgaengig").trim());
            assertEquals("minecraft:spruce_planks", block(spiel, 0, 65, 0));
            spiel.zeilen("gamemode survival");
            assertEquals("[chat] Rückgängig gibt es nur im Kreativmodus.", spiel.zeilen("/baumeister rueckgaengig").trim());
        }
    }

    @Test
    void nichtWaehrendEinerWiederherstellung(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // The berg form is restored over several ticks, so a second undo right after the first
            // is refused while that restoration runs.
            sende("baumeister:form/berg", 0, 65, 0, 0, Stil.EBENE, 101, 80);
            spiel.zeilen("tick 2");
            assertEquals(ZURUECK, spiel.zeilen("/baumeister rueckgaengig").trim());
            assertEquals("[chat] Warte kurz, der letzte Bau ist noch nicht fertig.", spiel.zeilen("/baumeister rueckgaengig").trim());
            spiel.zeilen("tick 10");
            // Ten ticks later both the base and the top of the berg are air again and the history
            // is empty.
            assertEquals("minecraft:air", block(spiel, 0, 65, 0));
            assertEquals("minecraft:air", block(spiel, 0, 144, 0));
            assertEquals(NICHTS, spiel.zeilen("/baumeister rueckgaengig").trim());
        }
    }
}
