/*
 * Exercises the server side of survival sites through real client packets and direct Bauleitung
 * calls. It covers creation and its refusal reasons, completion once the blocks stand, persistence
 * over a restart, paying and instant building, request spacing, giving up, and the details view.
 * Helpers build wishes and one-column test plans, send packets and run harness lines, and turn
 * Optional messages into plain text, with "ok" for success. Client-visible results are read from
 * ClientBaustellen after the ticks that carry the server's answers.
 */
package de.priberex.baumeister.survival;

import static de.priberex.baumeister.netz.BaustelleAktionPayload.Aktion.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.archiv.Archiv;
import de.priberex.baumeister.bauen.Bauer;
import de.priberex.baumeister.bauen.Baustelle;
import de.priberex.baumeister.bauen.Baustellen;
import de.priberex.baumeister.bauen.Bauleitung;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.netz.BaustelleAktionPayload;
import de.priberex.baumeister.netz.Baustelleninfo;
import de.priberex.baumeister.netz.KostenAnfragePayload;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaustelleTest {
    /**
     * Bundled barn plan, whose site costs 161 oak planks.
     */
    static final String SCHEUNE = "baumeister:dorf/rote_scheune";
    /**
     * JUnit gives each test a fresh folder for the harness to start in.
     */
    @TempDir Path ordner;

    static PlatzierenPayload wunsch(String id, int x, int z) {
        // Always at y 65, with style AUTO and zero for the other numbers.
        return new PlatzierenPayload(id, new BlockPos(x, 65, z), 0, Stil.AUTO, 0, 0);
    }

    /** Ein eigener Plan, 1 breit, Palette in Bauplan-Reihenfolge. */
    static String plan(String name, int hoehe, String... palette) {
        // Registers a plan that is 1 wide, hoehe high and palette.length / hoehe deep, where cell
        // i uses palette entry i, so each entry is placed once in order. saeule with height 2 and
        // two stones gives 1 × 2 × 1; bett with height 1 gives 1 × 1 × 2.
        Archiv.get().registriereFuerTest(new Bauplan("eigene:t/" + name, name, "eigene", Quelle.EIGENE, 1, hoehe,
                palette.length / hoehe, List.of(palette), IntStream.range(0, palette.length).toArray()));
        return "eigene:t/" + name;
    }

    Spiel survival() {
        // Starts the harness and switches to survival, where a placement records a site instead of
        // building.
        Spiel spiel = Spiel.starte(ordner);
        spiel.zeilen("gamemode survival");
        return spiel;
    }

    static String sende(Spiel spiel, CustomPacketPayload p, String... zeilen) {
        // Sent from the client. The server handles it during the ticks run by zeilen, whose output
        // is returned.
        ClientPlayNetworking.send(p);
        return spiel.zeilen(zeilen);
    }

    static String anlegen(ServerPlayer spieler, PlatzierenPayload p) {
        // An empty Optional means success and becomes "ok"; otherwise the refusal's text is
        // returned.
        return Bauleitung.anlegen(spieler, p).map(Component::getString).orElse("ok");
    }

    static String sofort(Spiel spiel, UUID id) {
        return Bauleitung.sofortBauen(spiel.launcher.player(), id).map(Component::getString).orElse("ok");
    }

    static UUID letzte(Spiel spiel) {
        // The player's newest site, taken as the last entry of Bauleitung.vonSpieler's list.
        return Bauleitung.vonSpieler(spiel.launcher.server(), spiel.launcher.player().getUUID()).getLast().id;
    }

    static int anzahl(Spiel spiel, String item, boolean schlicht) {
        // Sums the main-inventory counts of one item, split by whether Bauleitung.schlicht accepts
        // the stack, so plain and named stacks are counted apart.
        return spiel.launcher.player().getInventory().getNonEquipmentItems().stream()
                .filter(s -> s.is(BuiltInRegistries.ITEM.getValue(Identifier.parse(item))) && Bauleitung.schlicht(s) == schlicht)
                .mapToInt(ItemStack::getCount).sum();
    }

    static ServerPlayer zweiter(Spiel spiel) {
        var server = spiel.launcher.server();
        // A second player with a random id, added straight to the server's player list with
        // permission level 0.
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Zweiter"));
        p.setPermissionLevel(0);
        server.getPlayerList().addPlayer(p);
        return p;
    }

    @Test
    void scheuneWirdAlsBaustelleAngelegt() {
        try (Spiel spiel = survival()) {
            // Air still stands at 0 65 6 after two ticks: only the site is recorded, and the
            // client gets a view of it.
            String aus = sende(spiel, wunsch(SCHEUNE, 0, 6), "tick 2", "block 0 65 6");
            assertTrue(aus.contains("[chat] Baustelle angelegt: Rote Scheune."), aus);
            assertTrue(aus.endsWith("minecraft:air\n"), aus);
            assertTrue(ClientBaustellen.ansicht(ClientBaustellen.alle().getFirst().id()).isPresent());
        }
    }

    @Test
    void baustelleWirdFertigWennIhreBloeckeStehen() {
        try (Spiel spiel = survival()) {
            anlegen(spiel.launcher.player(), wunsch(plan("saeule", 2, "minecraft:stone", "minecraft:stone"), 0, 10));
            // The lower stone, placed by command, counts: one of two positions is done after
            // eleven ticks.
            spiel.zeilen("setblock 0 65 10 minecraft:stone", "tick 11");
            assertEquals(1, ClientBaustellen.alle().getFirst().erledigt());
            // Completing it while the only player is far away yields no completion message within
            // three ticks.
            String aus = spiel.zeilen("tp 1000 65 1000", "setblock 0 66 10 minecraft:stone", "tick 3");
            assertFalse(aus.contains("fertig"), aus);
            zweiter(spiel);
            aus = spiel.zeilen("tick 2");
            // Once a second player joins, two ticks bring the completion line twice and the client
            // list empties.
            assertEquals(2, aus.split("\\[chat] Baustelle fertig: saeule").length - 1, aus);
            assertTrue(ClientBaustellen.alle().isEmpty());
        }
    }

    @Test
    void baustellenJederWeltUeberstehenNeustart() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            String stein = plan("stein", 1, "minecraft:stone");
            assertEquals("ok", anlegen(spieler, wunsch(stein, 0, 10)));
            // The same coordinates in the nether form a separate site.
            spieler.setLevel(spiel.launcher.server().getLevel(Level.NETHER));
            assertEquals("ok", anlegen(spieler, wunsch(stein, 0, 10)));
            spiel.zeilen("tick");
            Set<UUID> vorher = ClientBaustellen.alle().stream().map(Baustelleninfo::id).collect(Collectors.toSet());
            // After restarting the server, both ids, both dimensions and a detail view for each
            // come back.
            spiel.zeilen("restart", "tick");
            assertEquals(vorher, ClientBaustellen.alle().stream().map(Baustelleninfo::id).collect(Collectors.toSet()));
            assertEquals(Set.of(Level.OVERWORLD, Level.NETHER), ClientBaustellen.alle().stream().map(Baustelleninfo::dimension).collect(Collectors.toSet()));
            vorher.forEach(id -> assertTrue(ClientBaustellen.ansicht(id).isPresent()));
        }
    }

    @Test
    void sofortbauZahltUndBaut() {
        try (Spiel spiel = survival()) {
            sende(spiel, wunsch(SCHEUNE, 0, 6), "tick");
            ServerLevel welt = spiel.launcher.server().overworld();
            Baustelle b = Baustellen.von(welt).alle().getFirst();
            // Gives exactly what Bauleitung.fehlend lists, so the inventory must be empty after
            // instant build has paid.
            Bauleitung.fehlend(welt, b).posten().forEach((item, n) -> spiel.zeilen("give " + item + " " + n));
            String aus = sende(spiel, new BaustelleAktionPayload(b.id, SOFORT), "tick 3", "block 0 65 6");
            assertTrue(aus.contains("[chat] Baustelle fertig: Rote Scheune"), aus);
            assertTrue(aus.endsWith("minecraft:oak_planks\n"), aus);
            assertTrue(spiel.launcher.player().getInventory().getNonEquipmentItems().stream().allMatch(ItemStack::isEmpty));
        }
    }

    @Test
    void kostenAnfrageWirdBeantwortet() {
        try (Spiel spiel = survival()) {
            sende(spiel, new KostenAnfragePayload(ClientBaustellen.neueKostenNummer(), wunsch(SCHEUNE, 0, 6)), "tick");
            // A cost request is answered with the plan's 161 oak planks, while one at x 300 gets
            // an error instead.
            assertEquals(161, ClientBaustellen.vorschauKosten().orElseThrow().posten().get("minecraft:oak_planks"));
            assertTrue(ClientBaustellen.vorschauFehler().isEmpty());
            sende(spiel, new KostenAnfragePayload(ClientBaustellen.neueKostenNummer(), wunsch(SCHEUNE, 300, 6)), "tick 10");
            assertEquals("Zu weit weg oder außerhalb des erlaubten Bereichs.", ClientBaustellen.vorschauFehler().orElseThrow().getString());
        }
    }

    @Test
    void anlegenWirdBegruendetVerweigert() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            String stein = plan("stein", 1, "minecraft:stone");
            // The refusals follow one after another, starting with distance at x 200.
            assertEquals("Zu weit weg oder außerhalb des erlaubten Bereichs.", anlegen(spieler, wunsch(stein, 200, 0)));
            spieler.setPermissionLevel(0);
            spiel.launcher.server().setSpawnProtectionRadius(16);
            // With permission 0 and spawn protection radius 16, the barn at x 19 overlaps the
            // protected area.
            assertTrue(anlegen(spieler, wunsch(SCHEUNE, 19, 0)).startsWith("Ein Teil der Baufläche liegt in einem geschützten Bereich"));
            spiel.launcher.server().setSpawnProtectionRadius(0);
            spiel.zeilen("setblock 0 65 10 minecraft:stone");
            // The only block of the stone plan already stands at 0 65 10.
            assertEquals("Hier ist nichts zu bauen, alles steht schon.", anlegen(spieler, wunsch(stein, 0, 10)));
            assertEquals("ok", anlegen(spieler, wunsch(stein, 0, 12)));
            // A second site at the same spot as an open one is refused.
            assertEquals("Hier ist schon eine Baustelle.", anlegen(spieler, wunsch(stein, 0, 12)));
            // 100 × 101 × 100 = 1,010,000 cells is too large for a site.
            Archiv.get().registriereFuerTest(new Bauplan("eigene:t/riese", "riese", "eigene", Quelle.EIGENE, 100, 101, 100,
                    List.of("minecraft:stone"), new int[1_010_000]));
            assertEquals("Zu groß für eine Baustelle.", anlegen(spieler, wunsch("eigene:t/riese", 0, 0)));
            spiel.zeilen("gamemode creative");
            // A creative build started just before blocks new sites until the next tick.
            Bauer.platziere(spieler, wunsch(stein, 5, 5));
            spiel.zeilen("gamemode survival");
            assertEquals("Warte kurz, der letzte Bau ist noch nicht fertig.", anlegen(spieler, wunsch(stein, 0, 14)));
            spiel.zeilen("tick");
            // Nine more sites at x -20, -18 up to -4, plus the one at 0 12, make ten, so the next
            // is refused.
            for (int i = 0; i < 9; i++) assertEquals("ok", anlegen(spieler, wunsch(stein, 2 * i - 20, 20)));
            assertEquals("Du hast schon 10 offene Baustellen. Baue eine fertig oder gib sie auf.", anlegen(spieler, wunsch(stein, 0, 14)));
        }
    }

    @Test
    void anfragenWartenIhrenAbstandAb() {
        try (Spiel spiel = survival()) {
            String stein = plan("stein", 1, "minecraft:stone");
            // Two wishes in a row yield only one confirmation within 20 ticks.
            ClientPlayNetworking.send(wunsch(stein, 0, 10));
            String aus = sende(spiel, wunsch(stein, 2, 10), "tick 20");
            assertEquals(1, aus.split("Baustelle angelegt").length - 1, aus);
            // After those 20 ticks the same wish is accepted.
            assertTrue(sende(spiel, wunsch(stein, 2, 10), "tick").contains("Baustelle angelegt"));
            UUID id = letzte(spiel);
            // An instant-build action repeated right away gets no reply for 19 ticks, and one sent
            // on the 20th tick is answered again.
            assertTrue(sende(spiel, new BaustelleAktionPayload(id, SOFORT), "tick").contains("Dir fehlt noch Material."));
            assertEquals("", sende(spiel, new BaustelleAktionPayload(id, SOFORT), "tick 19"));
            assertTrue(sende(spiel, new BaustelleAktionPayload(id, SOFORT), "tick").contains("Dir fehlt noch Material."));
            // A cost request repeated right away has no costs after 8 ticks but does after 2 more.
            sende(spiel, new KostenAnfragePayload(ClientBaustellen.neueKostenNummer(), wunsch(stein, 4, 10)), "tick");
            assertTrue(ClientBaustellen.vorschauKosten().isPresent());
            sende(spiel, new KostenAnfragePayload(ClientBaustellen.neueKostenNummer(), wunsch(stein, 4, 10)), "tick 8");
            assertTrue(ClientBaustellen.vorschauKosten().isEmpty());
            spiel.zeilen("tick 2");
            assertTrue(ClientBaustellen.vorschauKosten().isPresent());
            spiel.zeilen("gamemode creative");
            // In creative a cost request brings no costs within 20 ticks.
            sende(spiel, new KostenAnfragePayload(ClientBaustellen.neueKostenNummer(), wunsch(stein, 4, 10)), "tick 20");
            assertTrue(ClientBaustellen.vorschauKosten().isEmpty());
        }
    }

    @Test
    void sofortbauNimmtNurSchlichteStapelUndPrueftDieStellen() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            String saeule = plan("saeule", 2, "minecraft:stone", "minecraft:stone");
            anlegen(spieler, wunsch(saeule, 0, 10));
            UUID id = letzte(spiel);
            ItemStack benannt = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:stone")), 5);
            benannt.set(DataComponents.CUSTOM_NAME, Component.literal("Erbstück"));
            // Five stones with a custom name do not count as plain and are never spent.
            spieler.getInventory().add(benannt);
            spiel.zeilen("give minecraft:stone 1");
            // One plain stone is not enough for two blocks, and the failed attempt takes nothing.
            assertEquals("Dir fehlt noch Material.", sofort(spiel, id));
            assertEquals(1, anzahl(spiel, "minecraft:stone", true));
            spiel.zeilen("give minecraft:stone 2");
            assertEquals("ok", sofort(spiel, id));
            // A second instant build while the first is running is refused.
            assertEquals("Die Baustelle wird gerade gebaut.", sofort(spiel, id));
            assertTrue(spiel.zeilen("tick 2").contains("Baustelle fertig: saeule"));
            // Three plain stones minus two leave one, and the five named ones are untouched.
            assertEquals(List.of(1, 5), List.of(anzahl(spiel, "minecraft:stone", true), anzahl(spiel, "minecraft:stone", false)));

            spiel.zeilen("setblock 0 66 12 minecraft:chest");
            anlegen(spieler, wunsch(saeule, 0, 12));
            // A chest where the upper stone belongs must be removed by hand first.
            assertEquals("Erst von Hand abbauen: 1 Blöcke", sofort(spiel, letzte(spiel)));
            anlegen(spieler, wunsch(saeule, 0, 14));
            spiel.zeilen("gamemode creative");
            // In creative instant build succeeds without material, and the plain count stays at
            // one.
            assertEquals("ok", sofort(spiel, letzte(spiel)));
            assertTrue(spiel.zeilen("tick 2", "block 0 66 14").contains("Baustelle fertig: saeule\nminecraft:stone"));
            assertEquals(List.of(1, 5), List.of(anzahl(spiel, "minecraft:stone", true), anzahl(spiel, "minecraft:stone", false)));
        }
    }

    @Test
    void teileWerdenUeberIhreAndereHaelfteBezahlt() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            String tuer = plan("tuer", 2, "minecraft:oak_door[half=lower,facing=north]", "minecraft:oak_door[half=upper,facing=north]");
            String bett = plan("bett", 1, "minecraft:red_bed[part=foot,facing=south]", "minecraft:red_bed[part=head,facing=south]");
            spiel.zeilen("give minecraft:oak_door 1", "give minecraft:red_bed 1");
            anlegen(spieler, wunsch(tuer, 0, 10));
            anlegen(spieler, wunsch(bett, 3, 10));
            // One door item pays for both halves and one bed item for foot and head, so both
            // builds leave the inventory empty.
            Bauleitung.vonSpieler(spiel.launcher.server(), spieler.getUUID()).forEach(b -> assertEquals("ok", sofort(spiel, b.id)));
            String aus = spiel.zeilen("tick 2", "block 0 66 10", "block 3 65 10");
            assertTrue(aus.contains("minecraft:oak_door[facing=north,half=upper"), aus);
            assertTrue(aus.contains("minecraft:red_bed[facing=south,occupied=false,part=head]"), aus);
            assertTrue(spieler.getInventory().getNonEquipmentItems().stream().allMatch(ItemStack::isEmpty));

            // Steht die untere Hälfte beim Anlegen, gehört nur die obere zur Baustelle.
            spiel.zeilen("setblock 6 65 10 minecraft:oak_door[half=lower,facing=north]");
            // With the lower half present when the site is created, the site holds only the upper
            // position, which still costs one door.
            anlegen(spieler, wunsch(tuer, 6, 10));
            spiel.zeilen("setblock 6 65 10 minecraft:air");
            ServerLevel welt = spiel.launcher.server().overworld();
            Baustelle oben = Baustellen.von(welt).finde(letzte(spiel)).orElseThrow();
            assertEquals(1, oben.positionen.length);
            assertEquals(java.util.Map.of("minecraft:oak_door", 1), Bauleitung.detailsFuer(welt, oben).fehlend().posten());
            assertEquals("Dir fehlt noch Material.", sofort(spiel, oben.id));
            spiel.zeilen("give minecraft:oak_door 1");
            assertEquals("ok", sofort(spiel, oben.id));
            // The door given for the upper half is consumed.
            assertEquals(0, anzahl(spiel, "minecraft:oak_door", true));
        }
    }

    @Test
    void aufgebenNurEigeneOderAlsSpielleiter() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            String stein = plan("stein", 1, "minecraft:stone");
            // The second player creates the first site in the overworld list, so getFirst below
            // picks the foreign one.
            assertEquals("ok", anlegen(zweiter(spiel), wunsch(stein, 0, 10)));
            anlegen(spieler, wunsch(stein, 0, 12));
            UUID eigene = letzte(spiel);
            UUID fremde = Baustellen.von(spiel.launcher.server().overworld()).alle().getFirst().id;
            spieler.setPermissionLevel(0);
            // Without permission, giving up a foreign site is refused and both sites remain.
            assertTrue(sende(spiel, new BaustelleAktionPayload(fremde, AUFGEBEN), "tick").contains("[chat] Das ist nicht deine Baustelle."));
            assertEquals(2, ClientBaustellen.alle().size());
            assertTrue(sende(spiel, new BaustelleAktionPayload(eigene, AUFGEBEN), "tick").contains("[chat] Baustelle aufgegeben: stein"));
            // Permission level 2 may give up another player's site, which empties both the client
            // and the server lists.
            spieler.setPermissionLevel(2);
            sende(spiel, new BaustelleAktionPayload(fremde, AUFGEBEN), "tick");
            assertTrue(ClientBaustellen.alle().isEmpty());
            assertTrue(Baustellen.von(spiel.launcher.server().overworld()).alle().isEmpty());
        }
    }

    @Test
    void detailsNennenWasFehlt() {
        try (Spiel spiel = survival()) {
            ServerPlayer spieler = spiel.launcher.player();
            var server = spiel.launcher.server();
            // Built by hand with two stone positions, one of them at x 300. The details then count
            // only one stone and report themselves incomplete.
            Baustelle b = new Baustelle(UUID.randomUUID(), spieler.getUUID(), "Spieler", "x", "x", new BlockPos(0, 65, 10), 0,
                    Stil.EBENE, 0, 0, List.of(Blocks.STONE.defaultBlockState()),
                    new long[] {BlockPos.asLong(0, 65, 10), BlockPos.asLong(300, 65, 10)}, new int[] {0, 0});
            Baustellen.von(server.overworld()).hinzufuegen(b);
            Bauleitung.sendeUebersicht(server);
            sende(spiel, new BaustelleAktionPayload(b.id, DETAILS), "tick");
            assertEquals(java.util.Map.of("minecraft:stone", 1), ClientBaustellen.details(b.id).orElseThrow().posten());
            assertTrue(ClientBaustellen.detailsUnvollstaendig(b.id));
            // A request from the nether right after leaves the old details for four ticks. The
            // next request replaces them with an empty list, still flagged incomplete.
            spieler.setLevel(server.getLevel(Level.NETHER));
            sende(spiel, new BaustelleAktionPayload(b.id, DETAILS), "tick 4");
            assertEquals(1, ClientBaustellen.details(b.id).orElseThrow().posten().size());
            sende(spiel, new BaustelleAktionPayload(b.id, DETAILS), "tick");
            assertTrue(ClientBaustellen.details(b.id).orElseThrow().posten().isEmpty());
            assertTrue(ClientBaustellen.detailsUnvollstaendig(b.id));
        }
    }
}
