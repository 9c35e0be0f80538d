/*
 * Reports the materials still missing for one site, identified by UUID, plus a flag, encoded as
 * the UUID, then the material list through the shared codec, then the boolean, and decoded in that
 * order.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.survival.Materialliste;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Die Details der gewählten Baustelle: was noch fehlt. */
public record BaustelleDetailsPayload(UUID id, Materialliste fehlend, boolean unvollstaendig)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BaustelleDetailsPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("baustelle_details"));

    /**
     * The flag travels after the list, so changing the order here changes the wire format for both
     * sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BaustelleDetailsPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, BaustelleDetailsPayload::id,
            NetzCodecs.MATERIALLISTE, BaustelleDetailsPayload::fehlend,
            ByteBufCodecs.BOOL, BaustelleDetailsPayload::unvollstaendig,
            BaustelleDetailsPayload::new);

    @Override
    public CustomPacketPayload.Type<BaustelleDetailsPayload> type() {
        return TYPE;
    }
}
