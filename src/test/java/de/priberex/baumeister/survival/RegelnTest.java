/*
 * Checks the survival building rules against fixed expected values. It covers four areas: how
 * Stellenpruefung.pruefe maps a Bedarf, a present block id and two flags to a Status; how
 * Zuordnung turns a block state string into an Art and item Posten; the totals and key order of
 * the Materialliste collector; and how the Baustelle and Baustellen codecs read and write NBT.
 * Each test builds its own inputs, mostly through b, so no test depends on another.
 */
package de.priberex.baumeister.survival;

import static de.priberex.baumeister.survival.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import de.priberex.baumeister.bauen.Baustelle;
import de.priberex.baumeister.bauen.Baustellen;
import de.priberex.baumeister.stil.Stil;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class RegelnTest {
    /**
     * Builds a Bedarf with a predicate that rejects every id starting with "fremd:", which
     * zuordnungZaehltPosten expects to come out as Art.AUSGELASSEN.
     */
    static Bedarf b(String zustand) {
        return Zuordnung.bedarf(zustand, id -> !id.startsWith("fremd:"));
    }

    @Test
    void stellenpruefungBenotet() {
        // The stone target is written without a namespace, yet it must match minecraft:stone; the
        // last map entry in zuordnungZaehltPosten expects the same for oak_door.
        Bedarf luft = b("minecraft:air"), stein = b("stone");
        assertEquals(ERLEDIGT, Stellenpruefung.pruefe(luft, "minecraft:air", true, true));
        // The two air cases differ only in the block present and the flags: dirt with false, true
        // must give ABBAUEN, and a chest with false, false must give GESPERRT. The same pair
        // recurs for stone below as FALSCH and GESPERRT.
        assertEquals(ABBAUEN, Stellenpruefung.pruefe(luft, "minecraft:dirt", false, true));
        assertEquals(GESPERRT, Stellenpruefung.pruefe(luft, "minecraft:chest", false, false));
        assertEquals(ERLEDIGT, Stellenpruefung.pruefe(stein, "minecraft:stone", false, false));
        // Short grass under a stone target with flags true, true gives FEHLT rather than FALSCH.
        assertEquals(FEHLT, Stellenpruefung.pruefe(stein, "minecraft:short_grass", true, true));
        assertEquals(FALSCH, Stellenpruefung.pruefe(stein, "minecraft:dirt", false, true));
        assertEquals(GESPERRT, Stellenpruefung.pruefe(stein, "minecraft:chest", false, false));
        // Podzol must satisfy a grass_block target, and water and bedrock targets count as done
        // over plain air.
        assertEquals(ERLEDIGT, Stellenpruefung.pruefe(b("minecraft:grass_block"), "minecraft:podzol", false, true));
        assertEquals(ERLEDIGT, Stellenpruefung.pruefe(b("minecraft:water"), "minecraft:air", true, true));
        assertEquals(ERLEDIGT, Stellenpruefung.pruefe(b("minecraft:bedrock"), "minecraft:air", true, true));
    }

    @Test
    void zuordnungZaehltPosten() {
        assertEquals(Art.TEIL, b("minecraft:oak_door[half=upper,facing=north]").art());
        assertEquals(Art.TEIL, b("minecraft:red_bed[part=head]").art());
        assertEquals(Art.AUSGELASSEN, b("minecraft:infested_stone").art());
        assertEquals(Art.AUSGELASSEN, b("fremd:block").art());
        assertEquals(Art.FLUESSIG, b("minecraft:lava").art());
        // Worked cases: a double slab costs 2 slabs, candles=0 still costs 1 candle, wall sign and
        // wall torch cost their standing items, and a potted plant or candle cake costs two items,
        // container first.
        Map<String, List<Posten>> erwartet = Map.of(
                "minecraft:stone_slab[type=double]", List.of(new Posten("minecraft:stone_slab", 2)),
                "minecraft:oak_wall_sign[facing=east]", List.of(new Posten("minecraft:oak_sign", 1)),
                "minecraft:wall_torch", List.of(new Posten("minecraft:torch", 1)),
                "minecraft:potted_azalea_bush", List.of(new Posten("minecraft:flower_pot", 1), new Posten("minecraft:azalea", 1)),
                "minecraft:sea_pickle[pickles=3]", List.of(new Posten("minecraft:sea_pickle", 3)),
                "minecraft:candle[candles=0]", List.of(new Posten("minecraft:candle", 1)),
                "minecraft:red_candle_cake", List.of(new Posten("minecraft:cake", 1), new Posten("minecraft:red_candle", 1)),
                "minecraft:wheat[age=7]", List.of(new Posten("minecraft:wheat_seeds", 1)),
                "minecraft:grass_block", List.of(new Posten("minecraft:dirt", 1)),
                "oak_door[half=lower]", List.of(new Posten("minecraft:oak_door", 1)));
        // The state string is the failure message, so a failing entry names itself.
        erwartet.forEach((zustand, posten) -> assertEquals(posten, b(zustand).posten(), zustand));
    }

    @Test
    void materiallisteZaehlt() {
        var s = Materialliste.sammler();
        Bedarf stein = b("minecraft:stone"), luft = b("minecraft:air");
        // Eight zaehle calls in all: stone under four statuses, air under two, one double slab and
        // one bedrock.
        for (Status st : List.of(FEHLT, FALSCH, GESPERRT, ERLEDIGT)) s.zaehle(stein, st);
        s.zaehle(luft, ABBAUEN);
        s.zaehle(luft, GESPERRT);
        s.zaehle(b("minecraft:stone_slab[type=double]"), FEHLT);
        s.zaehle(b("minecraft:bedrock"), ERLEDIGT);
        Materialliste m = s.fertig();
        // Stone's 3 matches its three calls other than ERLEDIGT, and the slab's 2 comes from the
        // single double slab.
        assertEquals(List.of("minecraft:stone", "minecraft:stone_slab"), List.copyOf(m.posten().keySet()));
        assertEquals(List.of(3, 2), List.copyOf(m.posten().values()));
        // gesamt is the 8 calls, and prozent 25 equals erledigt 2 out of 8.
        assertEquals(List.of(1, 1, 2, 2, 8, 25), List.of(m.ausgelassen(), m.abbauen(), m.gesperrt(), m.erledigt(), m.gesamt(), m.prozent()));
        assertFalse(m.fertig());
        // Keys must come out by count, highest first, and equal counts by name: c with 9, then a
        // and b with 5.
        assertEquals(List.of("c", "a", "b"), List.copyOf(new Materialliste(Map.of("b", 5, "a", 5, "c", 9), 0, 0, 0, 0, 0).posten().keySet()));
    }

    @Test
    void codecPrueftStimmigkeitUndBehaeltUnbekanntes() {
        Baustelle b = new Baustelle(UUID.randomUUID(), UUID.randomUUID(), "Spieler", "x", "x", new BlockPos(0, 0, 0), 0, Stil.EBENE, 0, 0,
                List.of(Blocks.STONE.defaultBlockState(), Blocks.DIRT.defaultBlockState()),
                new long[] {1, 2}, new int[] {0, 1});
        CompoundTag gut = (CompoundTag) Baustelle.CODEC.encodeStart(NbtOps.INSTANCE, b).getOrThrow();
        // Copied so that gut keeps its encoded form for the later steps.
        CompoundTag kaputt = gut.copy();
        // Both altered eintraege arrays, [0, 2] and the one-element [0], must make parsing fail.
        // The untouched encoding has [0, 1] with two palette entries and two longs.
        kaputt.put("eintraege", new IntArrayTag(new int[] {0, 2}));
        assertTrue(Baustelle.CODEC.parse(NbtOps.INSTANCE, kaputt).error().isPresent());
        kaputt.put("eintraege", new IntArrayTag(new int[] {0}));
        assertTrue(Baustelle.CODEC.parse(NbtOps.INSTANCE, kaputt).error().isPresent());

        // Palette entry 1 becomes a tag holding only a Name. Parsing must give UNBEKANNT for it,
        // and re-encoding must reproduce the altered tag exactly, so the unread entry survives a
        // round trip.
        CompoundTag fremd = gut.copy(), roh = new CompoundTag();
        roh.put("Name", new StringTag("fremd:block"));
        ((ListTag) fremd.get("palette")).set(1, roh);
        Baustelle gelesen = Baustelle.CODEC.parse(NbtOps.INSTANCE, fremd).getOrThrow();
        assertEquals(Blocks.STONE.defaultBlockState(), gelesen.ziel(0));
        assertEquals(Baustelle.UNBEKANNT, gelesen.ziel(1));
        assertEquals(fremd, Baustelle.CODEC.encodeStart(NbtOps.INSTANCE, gelesen).getOrThrow());

        // A list with the broken site first and the good one second must still parse as a whole,
        // leaving only b.
        CompoundTag daten = new CompoundTag();
        ListTag liste = new ListTag();
        liste.addAll(List.<Tag>of(kaputt, gut));
        daten.put("baustellen", liste);
        List<Baustelle> alle = Baustellen.CODEC.parse(NbtOps.INSTANCE, daten).getOrThrow().alle();
        assertEquals(List.of(b.id), alle.stream().map(x -> x.id).toList());
    }
}
