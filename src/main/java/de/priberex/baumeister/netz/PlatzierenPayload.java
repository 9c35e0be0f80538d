/*
 * Describes a request to place the plan bauId at ursprung with a rotation count, a style and two
 * size values. CODEC writes these six fields in their declaration order and rebuilds the record
 * through its canonical constructor.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.stil.Stil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Anfrage, einen Bauplan am Ursprung mit Drehung und gewähltem Stil zu platzieren. */
public record PlatzierenPayload(
        String bauId,
        BlockPos ursprung,
        int viertel,
        Stil stil,
        int breite,
        int hoehe) implements CustomPacketPayload {

    public static final Type<PlatzierenPayload> TYPE =
            new Type<>(Baumeister.id("platzieren"));

    /**
     * The field order here is the wire order. The plan id may be at most 256 long, and the style
     * goes through NetzCodecs.STIL, so an unknown ordinal arrives as AUTO.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlatzierenPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(256), PlatzierenPayload::bauId,
                    BlockPos.STREAM_CODEC, PlatzierenPayload::ursprung,
                    ByteBufCodecs.VAR_INT, PlatzierenPayload::viertel,
                    NetzCodecs.STIL, PlatzierenPayload::stil,
                    ByteBufCodecs.VAR_INT, PlatzierenPayload::breite,
                    ByteBufCodecs.VAR_INT, PlatzierenPayload::hoehe,
                    PlatzierenPayload::new);

    /**
     * The network layer uses this type to match the payload with its registered codec.
     */
    @Override
    public Type<PlatzierenPayload> type() {
        return TYPE;
    }
}
