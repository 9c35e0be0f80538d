/*
 * Tests the client preview together with the server: placing sends exactly what the preview shows,
 * turned and lifted; in survival, cost requests follow a quiet spell and then repeat, and a reply
 * to an older wish is ignored; leaving the world clears every client-side list and the preview.
 */
package de.priberex.baumeister.client;

import static de.priberex.baumeister.client.TastenTest.gesendet;
import static de.priberex.baumeister.client.TastenTest.scheune;
import static org.junit.jupiter.api.Assertions.*;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.client.vorschau.Vorschau;
import de.priberex.baumeister.netz.KostenAnfragePayload;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VorschauTest {
    @Test
    void setztGedrehtUndGehobenWasSieZeigt(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            Vorschau.starte(scheune(), Stil.AUTO);
            spiel.zeilen("look 10 64 0", "tick");
            // The expected anchor is one above the aimed block, which the page_up press below
            // produces.
            BlockPos ziel = Vorschau.ziel().orElseThrow().above();
            spiel.zeilen("key right", "key page_up", "key use", "tick");
            // right adds one quarter turn, so viertel is 1; breite and hoehe are 0 for the barn.
            assertEquals(List.of(new PlatzierenPayload(scheune().id(), ziel, 1, Stil.AUTO, 0, 0)), gesendet());
            assertFalse(Vorschau.aktiv());
            spiel.zeilen("tick 5");
            assertFalse(spiel.launcher.player().level().getBlockState(ziel).isAir());
        }
    }

    @Test
    void kostenNurFuerDenAktuellenWunsch(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("gamemode survival", "look 10 64 0");
            Vorschau.starte(scheune(), Stil.AUTO);
            spiel.zeilen("tick 6");
            var alt = gesendet();
            // gesendet queues the cost request again and takeQueued then drops it, so the server
            // does not answer yet.
            ClientPlayNetworking.takeQueued();
            assertInstanceOf(KostenAnfragePayload.class, alt.getFirst());
            spiel.zeilen("key right", "tick");
            // Die Antwort auf den alten Wunsch kommt zu spät.
            alt.forEach(ClientPlayNetworking::send);
            spiel.zeilen("tick 2");
            assertTrue(ClientBaustellen.vorschauKosten().isEmpty());
            // Twelve more ticks let a request for the current wish go out and be answered.
            spiel.zeilen("tick 12");
            assertTrue(ClientBaustellen.vorschauKosten().isPresent());
            // Turning back changes the wish again and clears the shown cost within the tick.
            spiel.zeilen("key left", "tick");
            assertTrue(ClientBaustellen.vorschauKosten().isEmpty());
        }
    }

    @Test
    void kostenAnfrageNachRuheUndAlle40Ticks(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("look 10 64 0");
            Vorschau.starte(scheune(), Stil.AUTO);
            List<Integer> anfragen = new ArrayList<>();
            // Survival from tick 20 gives a request at 25; the turn at 40 gives one at 45, and the
            // next follows 40 ticks later at 85.
            for (int i = 1; i <= 90; i++) {
                if (i == 20) spiel.zeilen("gamemode survival");
                if (i == 40) spiel.zeilen("key right");
                spiel.launcher.tick();
                // Der Server bekommt nichts, antwortet also nie.
                for (var p : ClientPlayNetworking.takeQueued()) if (p.type() == KostenAnfragePayload.TYPE) anfragen.add(i);
            }
            assertEquals(List.of(25, 45, 85), anfragen);
        }
    }

    @Test
    void verlassenLeertDenClient(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen("gamemode survival", "look 10 64 0");
            Vorschau.starte(scheune(), Stil.AUTO);
            // Placing in survival leaves a build site behind; the preview is then opened again so
            // costs are requested.
            spiel.zeilen("key use", "tick 3");
            Vorschau.starte(scheune(), Stil.AUTO);
            spiel.zeilen("tick 20");
            assertFalse(ClientArchiv.vomServer().isEmpty());
            assertEquals(1, ClientBaustellen.alle().size());
            assertTrue(ClientBaustellen.vorschauKosten().isPresent());
            // restart must empty the server's catalog, the build sites, the preview cost and the
            // preview itself.
            spiel.zeilen("restart");
            assertTrue(ClientArchiv.vomServer().isEmpty());
            assertTrue(ClientBaustellen.alle().isEmpty());
            assertTrue(ClientBaustellen.vorschauKosten().isEmpty());
            assertFalse(Vorschau.aktiv());
        }
    }
}
