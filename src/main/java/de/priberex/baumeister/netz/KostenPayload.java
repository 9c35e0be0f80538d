/*
 * Answers a cost query with the query's number, an optional error text and a material list; the
 * composite codec always encodes all three, so even an answer with an error carries a list.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.survival.Materialliste;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Was der Bau kostet – oder ein Fehler.
 * Die Nummer gehört zur Anfrage, auf die geantwortet wird.
 */
public record KostenPayload(int nummer, Optional<Component> fehler, Materialliste liste)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<KostenPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("kosten"));

    /**
     * The optional error uses the platform's optional component codec, so an empty Optional costs
     * only its presence marker on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KostenPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KostenPayload::nummer,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, KostenPayload::fehler,
            NetzCodecs.MATERIALLISTE, KostenPayload::liste,
            KostenPayload::new);

    @Override
    public CustomPacketPayload.Type<KostenPayload> type() {
        return TYPE;
    }
}
