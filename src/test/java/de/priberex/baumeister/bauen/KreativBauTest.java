/*
 * Tests building on the server in creative mode. Each test queues a PlatzierenPayload the way the
 * client would, ticks the game and reads single block states through the launcher's block command.
 * It covers a turned build with a fixed style, a style chosen from the biome together with
 * foundation and terrain shaping, and the rule that a world runs only one build at a time, spread
 * over ticks.
 */
package de.priberex.baumeister.bauen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KreativBauTest {
    static final String SCHEUNE = "baumeister:dorf/rote_scheune";

    /**
     * Carries building id, anchor, quarter turns, style, breite and hoehe; the barn tests pass 0
     * for the last two, the baumeister:form/berg calls set them.
     */
    static void sende(String id, int x, int y, int z, int viertel, Stil stil, int breite, int hoehe) {
        ClientPlayNetworking.send(new PlatzierenPayload(id, new BlockPos(x, y, z), viertel, stil, breite, hoehe));
    }

    /**
     * Trims the printed state so it compares with a plain state string.
     */
    static String block(Spiel spiel, int x, int y, int z) {
        return spiel.zeilen("block " + x + " " + y + " " + z).trim();
    }

    @Test
    void scheuneImTaigaStilGedreht(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // One quarter turn: the door that sits at (0, 66, -3) facing north without a turn ends
            // up at (3, 66, 0) facing east; TAIGA supplies the spruce blocks, the floor lies at
            // the anchor height and the grass below stays.
            sende(SCHEUNE, 0, 65, 0, 1, Stil.TAIGA, 0, 0);
            spiel.zeilen("tick 2");
            assertEquals("minecraft:spruce_door[facing=east,half=lower,hinge=left,open=false,powered=false]", block(spiel, 3, 66, 0));
            assertEquals("minecraft:spruce_stairs[facing=west,half=bottom,shape=straight,waterlogged=false]", block(spiel, 3, 69, 0));
            assertEquals("minecraft:spruce_log[axis=y]", block(spiel, -3, 66, -3));
            assertEquals("minecraft:spruce_planks", block(spiel, 0, 65, 0));
            assertEquals("minecraft:grass_block[snowy=false]", block(spiel, 0, 64, 0));
        }
    }

    @Test
    void fundamentUndWuestenstilDesBioms(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Desert biome plus prepared terrain: a two-block hole under the anchor, stone above
            // the building, and dirt and planks just outside the wall at x=-3.
            spiel.zeilen("biome minecraft:desert", "setblock 0 64 0 minecraft:air", "setblock 0 63 0 minecraft:air",
                "setblock 1 72 0 minecraft:stone", "setblock -4 65 0 minecraft:dirt", "setblock -4 66 0 minecraft:dirt",
                "setblock -4 65 1 minecraft:oak_planks", "setblock -4 66 1 minecraft:oak_planks");
            // AUTO takes the style from the biome, which here gives sandstone walls and a birch
            // door.
            sende(SCHEUNE, 0, 65, 0, 0, Stil.AUTO, 0, 0);
            spiel.zeilen("tick 2");
            assertEquals("minecraft:smooth_sandstone", block(spiel, 0, 65, 0));
            assertEquals("minecraft:cut_sandstone", block(spiel, -3, 66, -3));
            assertEquals("minecraft:birch_door[facing=north,half=lower,hinge=left,open=false,powered=false]", block(spiel, 0, 66, -3));
            // Loch gefüllt, über dem Bau geräumt, Rand zum Gelände geneigt, Gebautes im Rand bleibt
            assertEquals("minecraft:sand", block(spiel, 0, 64, 0));
            assertEquals("minecraft:sand", block(spiel, 0, 63, 0));
            assertEquals("minecraft:air", block(spiel, 1, 72, 0));
            assertEquals("minecraft:sand", block(spiel, -4, 65, 0));
            assertEquals("minecraft:air", block(spiel, -4, 66, 0));
            assertEquals("minecraft:oak_planks", block(spiel, -4, 66, 1));
        }
    }

    @Test
    void einBauJeWeltUeberMehrereTicks(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // The large berg form cannot finish within one tick, so its top at y=144 is still air
            // after the first tick.
            sende("baumeister:form/berg", 0, 65, 0, 0, Stil.EBENE, 101, 80);
            spiel.zeilen("tick");
            assertEquals("minecraft:air", block(spiel, 0, 144, 0));
            // A second build sent while the first one is running is refused with a chat line and
            // never placed, while the first one completes within the ten ticks.
            sende(SCHEUNE, 0, 65, 60, 0, Stil.EBENE, 0, 0);
            String aus = spiel.zeilen("tick 10");
            assertTrue(aus.contains("[chat] Warte kurz, der letzte Bau ist noch nicht fertig."), aus);
            assertEquals("minecraft:snow_block", block(spiel, 0, 144, 0));
            assertEquals("minecraft:air", block(spiel, 0, 65, 60));
        }
    }
}
