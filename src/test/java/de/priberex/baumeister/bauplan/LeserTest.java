/*
 * Tests the two plan readers without a running game: NbtLeser on structure tags and SchemLeser on
 * schematic tags in two layouts. It checks size limits, palette handling, structure_void as an
 * empty cell written as -1, varint-coded block data, and the rejection of malformed input with
 * IllegalArgumentException.
 */
package de.priberex.baumeister.bauplan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class LeserTest {
    static ListTag liste(Tag... tags) {
        ListTag l = new ListTag();
        l.addAll(List.of(tags));
        return l;
    }

    static ListTag ints(int... werte) {
        ListTag l = new ListTag();
        for (int w : werte) l.add(new IntTag(w));
        return l;
    }

    static CompoundTag zustand(String name) {
        CompoundTag c = new CompoundTag();
        c.put("Name", new StringTag(name));
        return c;
    }

    /**
     * A block entry that uses palette index state at the given coordinates.
     */
    static CompoundTag block(int state, int... pos) {
        CompoundTag c = new CompoundTag();
        c.put("pos", ints(pos));
        c.put("state", new IntTag(state));
        return c;
    }

    static Bauplan nbt(CompoundTag tag) {
        return NbtLeser.lies(tag, "eigene:x", "X", "eigene", Quelle.EIGENE);
    }

    /**
     * Each int is narrowed to a byte, so 0x81 becomes the signed byte -127 but keeps the bit
     * pattern the varint decoder reads.
     */
    static Bauplan schem(CompoundTag palette, int breite, int... daten) {
        byte[] bytes = new byte[daten.length];
        for (int i = 0; i < daten.length; i++) bytes[i] = (byte) daten[i];
        CompoundTag c = new CompoundTag();
        c.put("Width", new ShortTag((short) breite));
        c.put("Height", new ShortTag((short) 1));
        c.put("Length", new ShortTag((short) 1));
        c.put("Palette", palette);
        c.put("BlockData", new ByteArrayTag(bytes));
        return SchemLeser.lies(c, "eigene:x", "X", "eigene", Quelle.EIGENE);
    }

    /**
     * n entries named b0, b1 and so on with index i, except that index 1 is structure_void, so
     * tests can check empty cells next to large indices.
     */
    static CompoundTag palette(int n) {
        CompoundTag c = new CompoundTag();
        for (int i = 0; i < n; i++) c.put(i == 1 ? "structure_void" : "b" + i, new IntTag(i));
        return c;
    }

    @Test
    void nbtGroesseUndPalette() {
        CompoundTag tag = new CompoundTag();
        // A tag without size is rejected, and so are a two-element size, a zero extent and
        // 256×256×257.
        assertThrows(IllegalArgumentException.class, () -> nbt(tag));
        for (ListTag groesse : List.of(ints(2, 2), ints(0, 1, 1), ints(256, 256, 257))) {
            tag.put("size", groesse);
            assertThrows(IllegalArgumentException.class, () -> nbt(tag), groesse.toString());
        }
        tag.put("size", ints(2, 1, 1));
        CompoundTag treppe = zustand("minecraft:oak_stairs"), eigenschaften = new CompoundTag();
        eigenschaften.put("half", new StringTag("bottom"));
        eigenschaften.put("facing", new StringTag("east"));
        treppe.put("Properties", eigenschaften);
        // Of the two palettes only the first is used: index 0 is the stair with its properties,
        // index 1 is structure_void.
        tag.put("palettes", liste(liste(treppe, zustand("minecraft:structure_void")), liste(zustand("minecraft:stone"))));
        // The entry at x=2, outside the 2×1×1 size, and the one using index 2, beyond the first
        // palette, do not show up: bloecke has just two cells.
        tag.put("blocks", liste(block(0, 0, 0, 0), block(1, 1, 0, 0), block(0, 2, 0, 0), block(2, 1, 0, 0)));
        tag.put("baumeister_versenkt", new IntTag(1));
        Bauplan plan = nbt(tag);
        // Properties come back sorted by key, facing before half, whatever order they were put in.
        assertEquals("minecraft:oak_stairs[facing=east,half=bottom]", plan.zustand(0, 0, 0));
        assertArrayEquals(new int[] {0, -1}, plan.bloecke());
        // The baumeister_versenkt value of 1 is read back as untersteSchicht -1.
        assertEquals(-1, plan.untersteSchicht());
    }

    @Test
    void schemVarIntDaten() {
        // Bytes 0, 1, 0x81, 0x01 give three cells: 0, then 1, which is structure_void and becomes
        // -1, then the varint 0x81 0x01 = 1 + 1·128 = 129.
        Bauplan v2 = schem(palette(130), 3, 0, 1, 0x81, 0x01);
        assertArrayEquals(new int[] {0, -1, 129}, v2.bloecke());
        // A palette key without a namespace gets the minecraft: prefix.
        assertEquals("minecraft:b0", v2.palette().get(0));

        // Second layout: a Schematic root holding a Blocks compound with Palette and Data; the
        // spaced, unsorted properties in the key come back normalized and sorted.
        CompoundTag bloecke = new CompoundTag(), v3 = new CompoundTag(), wurzel = new CompoundTag(), p = new CompoundTag();
        p.put("oak_stairs[half=bottom, facing=east]", new IntTag(0));
        bloecke.put("Palette", p);
        bloecke.put("Data", new ByteArrayTag(new byte[] {0}));
        for (String k : List.of("Width", "Height", "Length")) v3.put(k, new ShortTag((short) 1));
        v3.put("Blocks", bloecke);
        wurzel.put("Schematic", v3);
        assertEquals(List.of("minecraft:oak_stairs[facing=east,half=bottom]"),
            SchemLeser.lies(wurzel, "eigene:x", "X", "eigene", Quelle.EIGENE).palette());

        // Width 3 but only two values.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> schem(palette(2), 3, 0, 1)).getMessage().contains("zu kurz"));
        // Six bytes with the continuation bit exceed the five-byte varint limit.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> schem(palette(2), 1, 0x80, 0x80, 0x80, 0x80, 0x80, 0))
            .getMessage().contains("länger als 5"));
        // Index 2 with a palette of only two entries.
        assertThrows(IllegalArgumentException.class, () -> schem(palette(2), 1, 2));
        // Five bytes decoding to 0xFFFFFFFF, which is -1 as an int and is rejected like any other
        // index outside the palette.
        assertThrows(IllegalArgumentException.class, () -> schem(palette(2), 1, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F));
        // palette(1) plus b2=2 leaves index 1 unused and is rejected; setting b2 to 0 instead
        // repeats index 0, which is rejected too.
        CompoundTag luecke = palette(1);
        luecke.put("b2", new IntTag(2));
        assertThrows(IllegalArgumentException.class, () -> schem(luecke, 1, 0));
        luecke.put("b2", new IntTag(0));
        assertThrows(IllegalArgumentException.class, () -> schem(luecke, 1, 0));
        // An empty tag matches neither layout.
        assertThrows(IllegalArgumentException.class, () -> SchemLeser.lies(new CompoundTag(), "e:x", "X", "e", Quelle.EIGENE));
    }
}
