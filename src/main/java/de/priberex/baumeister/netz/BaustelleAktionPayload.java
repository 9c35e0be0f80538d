/*
 * Sends an action chosen for one construction site, identified by its UUID, as a custom packet;
 * the action travels as its ordinal in a VarInt and is mapped back to the enum on receipt.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Eine Aktion auf der gewählten Baustelle. Unbekannte Nummern werden zu {@link Aktion#DETAILS}. */
public record BaustelleAktionPayload(UUID id, Aktion aktion)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BaustelleAktionPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("baustelle_aktion"));

    public enum Aktion {
        DETAILS,  // zeigt, welche Blöcke noch fehlen
        SOFORT,   // sofort fertigstellen
        AUFGEBEN  // Baustelle aufgeben
    }

    /**
     * Decoding never fails on the action: any number outside 0 to values().length - 1, such as -1
     * or 3 with three constants, becomes DETAILS. Encoding writes the ordinal, so reordering the
     * constants changes what each number means on the wire.
     */
    private static final StreamCodec<ByteBuf, Aktion> AKTION =
            ByteBufCodecs.VAR_INT.map(
                    nummer -> nummer >= 0 && nummer < Aktion.values().length
                            ? Aktion.values()[nummer] : Aktion.DETAILS,
                    Aktion::ordinal);

    public static final StreamCodec<RegistryFriendlyByteBuf, BaustelleAktionPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, BaustelleAktionPayload::id,
            AKTION, BaustelleAktionPayload::aktion,
            BaustelleAktionPayload::new);

    @Override
    public CustomPacketPayload.Type<BaustelleAktionPayload> type() {
        return TYPE;
    }
}
