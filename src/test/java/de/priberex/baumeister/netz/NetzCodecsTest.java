/*
 * Checks NetzCodecs.BAUPLAN: a round trip with empty cells and a null palette entry, the compact
 * size of a uniform large plan, and the rejection of out-of-range fields. lies writes a buffer by
 * hand in the field order the codec reads. That lets single values be set outside what a real
 * Bauplan allows.
 */
package de.priberex.baumeister.netz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;

import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

import org.junit.jupiter.api.Test;

class NetzCodecsTest {
    static Bauplan lies(int quelle, int b, int h, int t, int palette, int... laeufe) {
        RegistryFriendlyByteBuf p = new RegistryFriendlyByteBuf();
        // The id, name and category strings come first, each with a maximum length of 99.
        for (String s : List.of("eigene:x", "X", "eigene")) ByteBufCodecs.stringUtf8(99).encode(p, s);
        for (int v : new int[] {quelle, b, h, t}) p.writeVarInt(v);
        p.writeBoolean(false);
        p.writeVarInt(palette);
        // Only up to three palette entries are written, each as a present flag and a stone id.
        // Huge counts must therefore fail before the missing entries are read.
        for (int i = 0; i < Math.min(palette, 3); i++) {
            p.writeBoolean(true);
            ByteBufCodecs.stringUtf8(99).encode(p, "minecraft:stone");
        }
        for (int v : laeufe) p.writeVarInt(v);
        return NetzCodecs.BAUPLAN.decode(p);
    }

    @Test
    void bauplanLauflaengen() {
        // -1 cells next to real indices, and a null palette slot, must survive unchanged.
        int[] bloecke = {-1, -1, 2, 2, 2, 0, -1, -1};
        Bauplan plan = new Bauplan("eigene:x", "X", "eigene", Quelle.MITGELIEFERT, 2, 2, 2,
            Arrays.asList("minecraft:stone", null, "minecraft:dirt"), bloecke, true);
        RegistryFriendlyByteBuf p = new RegistryFriendlyByteBuf();
        NetzCodecs.BAUPLAN.encode(p, plan);
        Bauplan zurueck = NetzCodecs.BAUPLAN.decode(p);
        assertArrayEquals(bloecke, zurueck.bloecke());
        assertEquals(plan.palette(), zurueck.palette());
        assertEquals(List.of(Quelle.MITGELIEFERT, true), List.of(zurueck.quelle(), zurueck.versenkt()));
        // Decoding consumes every byte the encoder wrote.
        assertEquals(0, p.readableBytes());

        // 256³ = 16,777,216 zero cells encode in under 60 bytes and decode back to the same
        // volume.
        int[] voll = new int[256 * 256 * 256];
        RegistryFriendlyByteBuf gross = new RegistryFriendlyByteBuf();
        NetzCodecs.BAUPLAN.encode(gross, new Bauplan("e:g", "G", "e", Quelle.EIGENE, 256, 256, 256, List.of("minecraft:stone"), voll));
        assertTrue(gross.readableBytes() < 60, "" + gross.readableBytes());
        assertEquals(voll.length, NetzCodecs.BAUPLAN.decode(gross).volumen());
    }

    @Test
    void bauplanGrenzen() {
        // Volume 2 with these four run values decodes to {-1, 0}.
        assertArrayEquals(new int[] {-1, 0}, lies(1, 2, 1, 1, 1, 0, 1, 1, 1).bloecke());
        // Each case breaks one field and must raise DecoderException: source 9, width 0, width
        // 257, palette sizes -1 and 1,000,001, or one of the run values.
        for (int[] f : List.of(new int[] {9, 1, 1, 1, 1, 1, 1}, new int[] {0, 0, 1, 1, 1, 1, 1},
                new int[] {0, 257, 256, 256, 1, 1, 1}, new int[] {0, 1, 1, 1, -1}, new int[] {0, 1, 1, 1, 1_000_001},
                new int[] {0, 1, 1, 1, 1, -1, 1}, new int[] {0, 1, 1, 1, 1, 1, 0}, new int[] {0, 1, 1, 1, 1, 1, 2},
                new int[] {0, 1, 1, 1, 1, 2, 1})) {
            assertThrows(DecoderException.class, () -> lies(f[0], f[1], f[2], f[3], f[4], Arrays.copyOfRange(f, 5, f.length)),
                Arrays.toString(f));
        }
        // Too few run values for a volume of 2 make the reader go past the buffer's end, which
        // shows up as IndexOutOfBoundsException instead.
        assertThrows(IndexOutOfBoundsException.class, () -> lies(0, 2, 1, 1, 1, 1, 1));
    }
}
