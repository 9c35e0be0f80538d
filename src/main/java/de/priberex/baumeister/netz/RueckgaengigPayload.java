/*
 * Describes an undo request that has no fields; only its type identifies the packet.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Anfrage, den letzten Bau rückgängig zu machen. Das Paket trägt keine Felder. */
public record RueckgaengigPayload() implements CustomPacketPayload {

    public static final Type<RueckgaengigPayload> TYPE =
            new Type<>(Baumeister.id("rueckgaengig"));

    /**
     * The unit codec writes no bytes and decodes to one shared instance, which is equal to every
     * other instance of this field-less record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RueckgaengigPayload> CODEC =
            StreamCodec.unit(new RueckgaengigPayload());

    @Override
    public Type<RueckgaengigPayload> type() {
        return TYPE;
    }
}
