/*
 * Sends the summaries of several construction sites in one custom packet, as a list of site info
 * records.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.Baumeister;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Die Liste der Baustellen. */
public record BaustellenPayload(List<Baustelleninfo> alle)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BaustellenPayload> TYPE =
            new CustomPacketPayload.Type<>(Baumeister.id("baustellen"));

    /**
     * The list is length-prefixed and each element uses the info record's own codec, so a change
     * there changes this packet too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BaustellenPayload> CODEC = StreamCodec.composite(
            Baustelleninfo.CODEC.apply(ByteBufCodecs.list()), BaustellenPayload::alle,
            BaustellenPayload::new);

    @Override
    public CustomPacketPayload.Type<BaustellenPayload> type() {
        return TYPE;
    }
}
