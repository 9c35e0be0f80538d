/*
 * Summarises one construction site for sending: the IDs of the site and its owner, the names,
 * dimension, origin, bounding box, progress counters and a building flag. It is not a packet
 * itself but provides a codec that list packets apply to each element.
 */
package de.priberex.baumeister.netz;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Auszug einer Baustelle zum Versenden. */
public record Baustelleninfo(UUID id, UUID besitzer, String besitzerName, String name,
        ResourceKey<Level> dimension, BlockPos ursprung, BoundingBox umriss,
        int erledigt, int gesamt, boolean wirdGebaut) {

    // Der Umriss als sechs VarInts: erst die Minima, dann die Maxima.
    private static final StreamCodec<RegistryFriendlyByteBuf, BoundingBox> UMRISS =
            StreamCodec.of(Baustelleninfo::schreibeUmriss, Baustelleninfo::leseUmriss);

    /**
     * The owner name is capped at 64 characters and the site name at 512 by the UTF-8 codecs; the
     * fields are written in the order listed and read back in the same order to build the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Baustelleninfo> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Baustelleninfo::id,
            UUIDUtil.STREAM_CODEC, Baustelleninfo::besitzer,
            ByteBufCodecs.stringUtf8(64), Baustelleninfo::besitzerName,
            ByteBufCodecs.stringUtf8(512), Baustelleninfo::name,
            ResourceKey.streamCodec(Registries.DIMENSION), Baustelleninfo::dimension,
            BlockPos.STREAM_CODEC, Baustelleninfo::ursprung,
            UMRISS, Baustelleninfo::umriss,
            ByteBufCodecs.VAR_INT, Baustelleninfo::erledigt,
            ByteBufCodecs.VAR_INT, Baustelleninfo::gesamt,
            ByteBufCodecs.BOOL, Baustelleninfo::wirdGebaut,
            Baustelleninfo::new);

    /**
     * Java evaluates the arguments left to right, so the reads match the write order minX, minY,
     * minZ, maxX, maxY, maxZ below.
     */
    private static BoundingBox leseUmriss(RegistryFriendlyByteBuf buf) {
        return new BoundingBox(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    private static void schreibeUmriss(RegistryFriendlyByteBuf buf, BoundingBox umriss) {
        buf.writeVarInt(umriss.minX());
        buf.writeVarInt(umriss.minY());
        buf.writeVarInt(umriss.minZ());
        buf.writeVarInt(umriss.maxX());
        buf.writeVarInt(umriss.maxY());
        buf.writeVarInt(umriss.maxZ());
    }
}
