/*
 * Tells the receiver that the construction site with this UUID no longer exists; the packet holds
 * nothing but that ID.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Die Baustelle mit dieser ID gibt es nicht mehr. */
public record BaustelleEntferntPayload(UUID id)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BaustelleEntferntPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("baustelle_entfernt"));

    /**
     * The wire form is only the UUID as written by the standard UUID codec, so every packet of
     * this type has the same size.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BaustelleEntferntPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, BaustelleEntferntPayload::id,
            BaustelleEntferntPayload::new);

    @Override
    public CustomPacketPayload.Type<BaustelleEntferntPayload> type() {
        return TYPE;
    }
}
