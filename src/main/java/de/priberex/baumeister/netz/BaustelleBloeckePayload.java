/*
 * Carries one part of a site's blocks as a custom packet: a palette of block states, positions
 * packed as longs, and for each position an index into the palette. Part number and part count
 * tell which part of how many this is. The hand-written codec writes and reads the fields in the
 * same order and checks limits while reading.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.state.BlockState;

/** Ein Teil der Blöcke einer Baustelle, als Palette samt Positionen und Paletteneinträgen. */
public record BaustelleBloeckePayload(UUID id, int teil, int teile,
        List<BlockState> palette, long[] positionen, int[] eintraege)
        implements CustomPacketPayload {

    /**
     * These are the upper bounds checked on decoding, for positions per packet and for the number
     * of parts.
     */
    public static final int MAX_POSITIONEN = 32768;
    public static final int MAX_TEILE = 64;

    public static final CustomPacketPayload.Type<BaustelleBloeckePayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("baustelle_bloecke"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BaustelleBloeckePayload> CODEC =
            StreamCodec.of(BaustelleBloeckePayload::schreibe, BaustelleBloeckePayload::lese);

    private static void schreibe(RegistryFriendlyByteBuf buf, BaustelleBloeckePayload p) {
        UUIDUtil.STREAM_CODEC.encode(buf, p.id);
        buf.writeVarInt(p.teil);
        buf.writeVarInt(p.teile);
        NetzCodecs.BLOCKSTATE.apply(ByteBufCodecs.list()).encode(buf, p.palette);
        // Only the position count is written, and the entries follow without a count of their own,
        // so eintraege must have the same length as positionen for the reader to stay aligned.
        buf.writeVarInt(p.positionen.length);
        for (long pos : p.positionen) buf.writeLong(pos);
        for (int eintrag : p.eintraege) buf.writeVarInt(eintrag);
    }

    private static BaustelleBloeckePayload lese(RegistryFriendlyByteBuf buf) {
        UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
        int teil = buf.readVarInt();
        int teile = buf.readVarInt();
        // Parts are numbered from zero: with teile = 4, teil must be 0 to 3, and teile below 1 or
        // above MAX_TEILE is rejected before the larger data is read.
        if (teile < 1 || teile > MAX_TEILE || teil < 0 || teil >= teile) {
            throw new DecoderException("Ungültiger Teil " + teil + "/" + teile);
        }
        List<BlockState> palette = NetzCodecs.BLOCKSTATE.apply(ByteBufCodecs.list(134217727))
                .decode(buf);
        int anzahl = buf.readVarInt();
        if (anzahl < 0 || anzahl > MAX_POSITIONEN) {
            throw new DecoderException("Zu viele Positionen: " + anzahl);
        }
        long[] positionen = new long[anzahl];
        for (int i = 0; i < anzahl; i++) positionen[i] = buf.readLong();
        int[] eintraege = new int[anzahl];
        // Each entry is checked against the palette size, so every decoded entry is a valid
        // palette index; with three states, only 0, 1 and 2 pass.
        for (int i = 0; i < anzahl; i++) {
            eintraege[i] = buf.readVarInt();
            if (eintraege[i] < 0 || eintraege[i] >= palette.size()) {
                throw new DecoderException("Paletteneintrag außerhalb: " + eintraege[i]);
            }
        }
        return new BaustelleBloeckePayload(id, teil, teile, palette, positionen, eintraege);
    }

    @Override
    public CustomPacketPayload.Type<BaustelleBloeckePayload> type() {
        return TYPE;
    }
}
