/*
 * Drives a client session through the Spiel harness to check how a placed survival site is drawn
 * in the world: translucent ghost blocks plus line outlines in the GeisterRenderer colours. STELLE
 * is the shared step sequence that aims at 5 64 5 and presses use to lay the site down, and each
 * test runs it after choosing a plan.
 */
package de.priberex.baumeister.client.baustelle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.client.vorschau.VorschauRendererTest;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeisterRendererTest {
    /**
     * Aim, one tick, use, then five ticks before anything is checked.
     */
    static final String[] STELLE = {"look 5 64 5", "tick", "key use", "tick 5"};

    @Test
    void baustelleZeigtGeisterRotUndOrange(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // 5 66 5 soll leer sein (orange), 5 65 5 ist Boden (rot).
            spiel.zeilen("gamemode survival", "setblock 5 66 5 minecraft:glass", "key g", "tick", "click 370 222", "tick");
            spiel.zeilen(STELLE);
            // Once the site exists, glass is also set at 5 65 5, and three ticks pass before the
            // frame is rendered.
            spiel.zeilen("setblock 5 65 5 minecraft:glass", "tick 3");
            var bild = Minecraft.getInstance().renderLevel();
            assertTrue(bild.counts().get("translucent_moving_block") > 0, bild.counts().toString());
            // Exactly 24 line vertices in each of the two colours and no other line colour, since
            // the whole map must match.
            assertEquals(Map.of(GeisterRenderer.ROT, 24, GeisterRenderer.ORANGE, 24), bild.colours(RenderTypes.lines()));
            // Key h hides the drawing: the next frame has no render-type counts at all. Pressing
            // it again and waiting three ticks restores the very same counts.
            spiel.zeilen("key h", "tick");
            assertEquals(Map.of(), Minecraft.getInstance().renderLevel().counts());
            spiel.zeilen("key h", "tick 3");
            assertEquals(bild.counts(), Minecraft.getInstance().renderLevel().counts());
        }
    }

    @Test
    void baustelleUeberDemViereckBudgetNurAlsRahmen(@TempDir Path ordner) throws IOException {
        VorschauRendererTest.plaene(ordner);
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("gamemode survival", "key g", "tick", "click 308 12", "click 20 60", "click 370 222", "tick");
            spiel.zeilen(STELLE);
            // With an oversized plan from VorschauRendererTest.plaene, 25 ticks later the world
            // still holds only the 24 line vertices and no ghost layer.
            spiel.zeilen("tick 25");
            assertEquals(Map.of("lines", 24), Minecraft.getInstance().renderLevel().counts());
        }
    }
}
