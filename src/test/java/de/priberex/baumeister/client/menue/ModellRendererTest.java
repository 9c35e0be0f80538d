/*
 * Checks the 3D model drawn in the menu's picture-in-picture area: the outline placeholder shown
 * while a model is built, when a model is replaced, and the size limit. bild reduces each frame to
 * the model's render line.
 */
package de.priberex.baumeister.client.menue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.client.vorschau.VorschauRendererTest;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModellRendererTest {
    /**
     * UMRISS is the full placeholder line, while MODELL is only a prefix, since the model's vertex
     * count varies by plan.
     */
    static final String UMRISS = "vertices lines 24", MODELL = "vertices cutout_moving_block ";

    /** Was das Modell im Menü zeigte, und ob der Hinweis „Zu groß“ dabei stand. */
    static String bild(Spiel spiel) {
        String aus = spiel.zeilen("frame");
        // Takes the first line after the "baumeister model" marker. The output must contain the
        // marker; otherwise indexOf gives -1 and substring throws.
        String modell = aus.substring(aus.indexOf("pip \"baumeister model\"")).lines().skip(1).findFirst().orElse("").trim();
        return aus.contains("Zu groß für ein Modell") ? modell + " + Hinweis" : modell;
    }

    @Test
    void auswahlZeigtModell(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("key g", "tick");
            // The first frame after opening still shows the outline, and the next one shows the
            // model.
            assertEquals(UMRISS, bild(spiel));
            assertTrue(bild(spiel).startsWith(MODELL));
        }
    }

    @Test
    void neuesModellErstBeiNeuemWunsch(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("key g", "tick", "frame", "frame");
            String scheune = bild(spiel);
            // Two clicks change the style. One outline frame follows, then a model identical to
            // the barn's earlier one.
            spiel.zeilen("click 240 222", "click 240 222");
            assertEquals(UMRISS, bild(spiel), "anderer Stil");
            assertEquals(scheune, bild(spiel));
            // Eine Form behält ihr Modell, bis das in neuer Breite fertig ist.
            spiel.zeilen("click 275 12", "frame", "frame");
            String berg = bild(spiel);
            // After a narrower width, the old Berg model stays for one frame before a different
            // model replaces it.
            spiel.zeilen("click 190 222");
            assertEquals(berg, bild(spiel));
            String schmal = bild(spiel);
            assertTrue(schmal.startsWith(MODELL), schmal);
            assertNotEquals(berg, schmal);
        }
    }

    @Test
    void zuGrossFuerEinModell(@TempDir Path ordner) throws IOException {
        VorschauRendererTest.plaene(ordner);
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("key g", "tick", "click 355 12", "click 20 60", "frame");
            // gitter has too many faces and riese is too large, so both get the outline plus the
            // hint.
            assertEquals(UMRISS + " + Hinweis", bild(spiel), "zu viele Flächen");
            spiel.zeilen("click 20 74");
            assertEquals(UMRISS + " + Hinweis", bild(spiel), "zu groß");
        }
    }
}
