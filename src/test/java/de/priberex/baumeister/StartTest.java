/*
 * Starts a fresh game in a temporary folder, undoes with nothing built and expects the reply that
 * there is nothing to undo.
 */
package de.priberex.baumeister;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void rueckgaengigOhneBauAntwortetNichts(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            String aus = spiel.zeilen("/baumeister rueckgaengig", "tick 3");
            assertTrue(aus.contains("[chat] Nichts zum Zurücknehmen."), aus);
        }
    }
}
