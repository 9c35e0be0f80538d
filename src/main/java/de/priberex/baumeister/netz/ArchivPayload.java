/*
 * Wraps a flag and a list of build plans into one custom network packet, whose type ID and codec
 * let the networking layer find and serialize it.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauplan.Bauplan;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Das Archiv der Pläne. */
public record ArchivPayload(boolean neu, List<Bauplan> plaene)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ArchivPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("archiv"));

    /**
     * Field order matters: the boolean goes first, then a length-prefixed list whose elements use
     * the shared plan codec, and reading follows the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArchivPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ArchivPayload::neu,
            NetzCodecs.BAUPLAN.apply(ByteBufCodecs.list()), ArchivPayload::plaene,
            ArchivPayload::new);

    @Override
    public CustomPacketPayload.Type<ArchivPayload> type() {
        return TYPE;
    }
}
