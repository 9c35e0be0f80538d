/*
 * Wraps a complete placement request in a cost query; the request is encoded by its own packet
 * codec, so this packet nests one payload inside another.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Anfrage nach den Kosten eines Bauwunsches; die Nummer ordnet die Antwort zu. */
public record KostenAnfragePayload(int nummer, PlatzierenPayload wunsch)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<KostenAnfragePayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("kosten_anfrage"));

    /**
     * The number goes first as a VarInt, followed by all fields of the nested placement request in
     * that codec's format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KostenAnfragePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KostenAnfragePayload::nummer,
            PlatzierenPayload.CODEC, KostenAnfragePayload::wunsch,
            KostenAnfragePayload::new);

    @Override
    public CustomPacketPayload.Type<KostenAnfragePayload> type() {
        return TYPE;
    }
}
