/*
 * Tests key handling around the placement preview: Ctrl+Y undoes the last build while plain Y does
 * not, and keys pressed in the tick a menu opens are dropped. Shared helpers return the first
 * catalog entry, read what the client has queued for the server, and take a snapshot of a block
 * region.
 */
package de.priberex.baumeister.client;

import static org.junit.jupiter.api.Assertions.*;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.client.vorschau.Vorschau;
import de.priberex.baumeister.stil.Stil;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TastenTest {
    static Bauplan scheune() {
        // With no own files in the archive this is baumeister:dorf/rote_scheune, the only entry
        // the archive tests show in that case.
        return ClientArchiv.alle().getFirst();
    }

    /** Was der Client bisher an den Server schickt; es bleibt unterwegs. */
    static List<CustomPacketPayload> gesendet() {
        List<CustomPacketPayload> alle = new ArrayList<>();
        // takeQueued empties the outgoing queue, so each decoded payload is sent again to keep it
        // going to the server while the test looks at the list.
        for (var p : ClientPlayNetworking.takeQueued()) alle.add(PayloadTypeRegistry.serverboundPlay().decode(p));
        alle.forEach(ClientPlayNetworking::send);
        return alle;
    }

    static List<BlockState> welt(Spiel spiel) {
        List<BlockState> bloecke = new ArrayList<>();
        // x 0..20, y 60..75 and z -10..10 cover a build aimed at x=10 on the surface.
        for (int x = 0; x <= 20; x++)
            for (int y = 60; y <= 75; y++)
                for (int z = -10; z <= 10; z++) bloecke.add(spiel.launcher.player().level().getBlockState(new BlockPos(x, y, z)));
        return bloecke;
    }

    @Test
    void strgYNimmtLetztenBauZurueck(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            List<BlockState> vorher = welt(spiel);
            Vorschau.starte(scheune(), Stil.AUTO);
            // look aims the preview, use places it, and five ticks let the server finish the
            // build.
            spiel.zeilen("look 10 64 0", "key use", "tick 5");
            List<BlockState> gebaut = welt(spiel);
            assertNotEquals(vorher, gebaut);
            // Y without Ctrl must leave the world as it was built.
            String aus = spiel.zeilen("key y", "tick 5");
            assertEquals(gebaut, welt(spiel), aus);
            aus = spiel.zeilen("key ctrl+y", "tick 5");
            assertTrue(aus.contains("[chat] Letzter Bau zurückgenommen."), aus);
            assertEquals(vorher, welt(spiel));
        }
    }

    @Test
    void tastenBeiOffenemBildschirmVerfallen(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            Vorschau.starte(scheune(), Stil.AUTO);
            spiel.zeilen("look 10 64 0", "tick");
            var ziel = Vorschau.ziel();
            // Das Menü geht im selben Tick auf, in dem die Drücke ankommen.
            String aus = spiel.zeilen("key g", "key right", "key page_up", "key ctrl+y", "key h", "tick", "key escape", "tick 3");
            // None of the dropped keys took effect: the preview is active, unturned, aimed at the
            // same target, and nothing went to chat or overlay; Escape arrives while a screen is
            // open, so it does not reach the preview.
            assertTrue(Vorschau.aktiv());
            assertEquals(0, Vorschau.viertel());
            assertEquals(ziel, Vorschau.ziel());
            assertFalse(aus.contains("[chat]") || aus.contains("[overlay]"), aus);
        }
    }
}
