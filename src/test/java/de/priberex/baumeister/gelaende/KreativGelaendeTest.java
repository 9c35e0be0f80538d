/*
 * Places a Berg and a Hügel directly by payload, then probes single blocks to check the terrain
 * layers and that only the mountain gets a snow cap.
 */
package de.priberex.baumeister.gelaende;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KreativGelaendeTest {
    @Test
    void bergMitSchneeHuegelOhne(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Forty-one and thirty match the menu's Berg width and height. With the base at y 65,
            // the top block lies at 65 + 30 - 1 = 94.
            ClientPlayNetworking.send(new PlatzierenPayload(Gelaendeform.BERG.id(), new BlockPos(0, 65, 0), 0, Stil.EBENE, 41, 30));
            spiel.zeilen("tick 2");
            ClientPlayNetworking.send(new PlatzierenPayload(Gelaendeform.HUEGEL.id(), new BlockPos(60, 65, 0), 0, Stil.EBENE, 21, 10));
            // Expected in order: snow at the top at 94, air above it, dirt at 91, stone at 90 and
            // grass at the edge x 19. The hill's top at 65 + 10 - 1 = 74 is grass, with air at 75.
            String aus = spiel.zeilen("tick 2", "block 0 94 0", "block 0 95 0", "block 0 91 0", "block 0 90 0", "block 19 65 0",
                "block 60 74 0", "block 60 75 0");
            assertEquals("""
                minecraft:snow_block
                minecraft:air
                minecraft:dirt
                minecraft:stone
                minecraft:grass_block[snowy=false]
                minecraft:grass_block[snowy=false]
                minecraft:air
                """, aus);
        }
    }
}
