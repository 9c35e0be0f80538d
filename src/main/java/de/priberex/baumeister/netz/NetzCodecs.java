/*
 * Converts the mod's data objects to network bytes and back: a style as its ordinal, a block state
 * as its registry id, and material lists and building plans field by field. Each writer and its
 * reader must handle the fields in the same order, because nothing on the wire names them. The two
 * readers check counts, sizes and indices before they allocate or fill anything. Bad input throws
 * DecoderException, so a malformed packet fails instead of building huge maps or arrays.
 */
package de.priberex.baumeister.netz;

import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.stil.Stil;
import de.priberex.baumeister.survival.Materialliste;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stream-Codecs für die reinen Datenträger auf dem Netzweg. */
public final class NetzCodecs {

    private NetzCodecs() {}

    /** Die Obergrenze für Textfelder im Netzweg. */
    private static final int MAX_TEXT = 2048;

    /** Der Stil wird als Ordinalzahl übertragen; unbekannte Werte werden zu AUTO. */
    public static final StreamCodec<ByteBuf, Stil> STIL =
            ByteBufCodecs.VAR_INT.map(
                    nummer ->
                            nummer >= 0 && nummer < Stil.values().length
                                    ? Stil.values()[nummer]
                                    : Stil.AUTO,
                    Enum::ordinal);

    /**
     * Sends a block state as its numeric id in Block.BLOCK_STATE_REGISTRY, so an id only means the
     * same state when both sides have the same registry contents.
     */
    public static final StreamCodec<ByteBuf, BlockState> BLOCKSTATE =
            ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY);

    /**
     * The target type with ByteBuf and Materialliste selects the matching overloads of schreibe
     * and lese.
     */
    public static final StreamCodec<ByteBuf, Materialliste> MATERIALLISTE =
            StreamCodec.of(NetzCodecs::schreibe, NetzCodecs::lese);

    /** Bis zu 16 777 216 Blockeinträge je Bauplan; das Raster wird lauflängenkodiert übertragen. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Bauplan> BAUPLAN =
            StreamCodec.of(NetzCodecs::schreibe, NetzCodecs::leseBauplan);

    /**
     * Writes the entry count, then each name and amount in the map's iteration order, then five
     * counters; lese reads all of them back in exactly this order.
     */
    private static void schreibe(ByteBuf puffer, Materialliste liste) {
        ByteBufCodecs.VAR_INT.encode(puffer, liste.posten().size());
        for (Map.Entry<String, Integer> posten : liste.posten().entrySet()) {
            ByteBufCodecs.stringUtf8(MAX_TEXT).encode(puffer, posten.getKey());
            ByteBufCodecs.VAR_INT.encode(puffer, posten.getValue());
        }
        ByteBufCodecs.VAR_INT.encode(puffer, liste.ausgelassen());
        ByteBufCodecs.VAR_INT.encode(puffer, liste.abbauen());
        ByteBufCodecs.VAR_INT.encode(puffer, liste.gesperrt());
        ByteBufCodecs.VAR_INT.encode(puffer, liste.erledigt());
        ByteBufCodecs.VAR_INT.encode(puffer, liste.gesamt());
    }

    /**
     * A count outside 0 to 100 000 fails before the loop runs. The LinkedHashMap keeps the wire
     * order, and a repeated name overwrites the earlier amount.
     */
    private static Materialliste lese(ByteBuf puffer) {
        int anzahl = ByteBufCodecs.VAR_INT.decode(puffer);
        if (anzahl < 0 || anzahl > 100_000) {
            throw new DecoderException("Zu viele Posten: " + anzahl);
        }
        Map<String, Integer> posten = new LinkedHashMap<>();
        for (int i = 0; i < anzahl; i++) {
            String item = ByteBufCodecs.stringUtf8(MAX_TEXT).decode(puffer);
            int menge = ByteBufCodecs.VAR_INT.decode(puffer);
            posten.put(item, menge);
        }
        // Java evaluates arguments left to right, so the five counters are read as ausgelassen,
        // abbauen, gesperrt, erledigt and gesamt and passed to the constructor in that order.
        return new Materialliste(
                posten,
                ByteBufCodecs.VAR_INT.decode(puffer),
                ByteBufCodecs.VAR_INT.decode(puffer),
                ByteBufCodecs.VAR_INT.decode(puffer),
                ByteBufCodecs.VAR_INT.decode(puffer),
                ByteBufCodecs.VAR_INT.decode(puffer));
    }

    /**
     * Writes the text header, the source ordinal, the three sizes and the sunk flag, then the
     * palette and finally the run-length grid.
     */
    private static void schreibe(RegistryFriendlyByteBuf puffer, Bauplan plan) {
        ByteBufCodecs.stringUtf8(MAX_TEXT).encode(puffer, plan.id());
        ByteBufCodecs.stringUtf8(MAX_TEXT).encode(puffer, plan.name());
        ByteBufCodecs.stringUtf8(MAX_TEXT).encode(puffer, plan.kategorie());
        ByteBufCodecs.VAR_INT.encode(puffer, plan.quelle().ordinal());
        ByteBufCodecs.VAR_INT.encode(puffer, plan.breite());
        ByteBufCodecs.VAR_INT.encode(puffer, plan.hoehe());
        ByteBufCodecs.VAR_INT.encode(puffer, plan.tiefe());
        ByteBufCodecs.BOOL.encode(puffer, plan.versenkt());
        ByteBufCodecs.VAR_INT.encode(puffer, plan.palette().size());
        for (String eintrag : plan.palette()) {
            // A presence flag goes ahead of each palette entry so null entries can be sent; the
            // reader restores them as null.
            ByteBufCodecs.BOOL.encode(puffer, eintrag != null);
            if (eintrag != null) {
                ByteBufCodecs.stringUtf8(MAX_TEXT).encode(puffer, eintrag);
            }
        }
        // Lauflängen: je Lauf der Wert und die Anzahl gleicher Einträge.
        // Der Wert wird um eins verschoben, so dass −1 als 0 kodiert wird.
        int[] bloecke = plan.bloecke();
        // Example: the grid [-1,-1,0,0,0,2] becomes the pairs (0,2), (1,3), (3,1). The shift keeps
        // every value non-negative, because a negative VarInt always takes five bytes.
        int i = 0;
        while (i < bloecke.length) {
            int wert = bloecke[i];
            int ende = i + 1;
            while (ende < bloecke.length && bloecke[ende] == wert) ende++;
            ByteBufCodecs.VAR_INT.encode(puffer, wert + 1);
            ByteBufCodecs.VAR_INT.encode(puffer, ende - i);
            i = ende;
        }
    }

    /**
     * Reads the fields in the order schreibe wrote them and checks the source, the sizes, the
     * palette and every run before building the plan.
     */
    private static Bauplan leseBauplan(RegistryFriendlyByteBuf puffer) {
        String id = ByteBufCodecs.stringUtf8(MAX_TEXT).decode(puffer);
        String name = ByteBufCodecs.stringUtf8(MAX_TEXT).decode(puffer);
        String kategorie = ByteBufCodecs.stringUtf8(MAX_TEXT).decode(puffer);
        int quelle = ByteBufCodecs.VAR_INT.decode(puffer);
        if (quelle < 0 || quelle >= Quelle.values().length) {
            throw new DecoderException("Unbekannte Quelle " + quelle);
        }
        int breite = ByteBufCodecs.VAR_INT.decode(puffer);
        int hoehe = ByteBufCodecs.VAR_INT.decode(puffer);
        int tiefe = ByteBufCodecs.VAR_INT.decode(puffer);
        boolean versenkt = ByteBufCodecs.BOOL.decode(puffer);
        // The product is computed in long because three large sides would wrap in int, for example
        // 2048·2048·2048 = 8 589 934 592.
        long volumen = (long) breite * hoehe * tiefe;
        // Positive Maße und höchstens 16 777 216 Blockeinträge.
        if (breite <= 0 || hoehe <= 0 || tiefe <= 0 || volumen > Bauplan.MAX_VOLUMEN) {
            throw new DecoderException(
                    "Ungültige Bauplan-Größe " + breite + "x" + hoehe + "x" + tiefe);
        }
        int paletteGroesse = ByteBufCodecs.VAR_INT.decode(puffer);
        // Bounds the palette count before the loop, so a bad count cannot drive millions of reads
        // and list growth.
        if (paletteGroesse < 0 || paletteGroesse > 1_000_000) {
            throw new DecoderException("Ungültige Palettengröße " + paletteGroesse);
        }
        List<String> palette = new ArrayList<>();
        for (int i = 0; i < paletteGroesse; i++) {
            String eintrag =
                    ByteBufCodecs.BOOL.decode(puffer)
                            ? ByteBufCodecs.stringUtf8(MAX_TEXT).decode(puffer)
                            : null;
            palette.add(eintrag);
        }
        int[] bloecke = new int[(int) volumen];
        int i = 0;
        // The loop stops only when the runs fill the array exactly. Bytes after the last run are
        // left unread.
        while (i < bloecke.length) {
            int wert = ByteBufCodecs.VAR_INT.decode(puffer) - 1;
            int lauf = ByteBufCodecs.VAR_INT.decode(puffer);
            if (wert < -1) {
                throw new DecoderException("Ungültiger Rasterwert " + wert + " im Bauplan " + id);
            }
            // The length check keeps Arrays.fill inside the array: with 6 cells and i = 5, a run
            // of 2 is rejected. The value check makes every non-negative entry point into the
            // palette.
            if (lauf <= 0 || lauf > bloecke.length - i || wert >= paletteGroesse) {
                throw new DecoderException("Ungültiges Raster im Bauplan " + id);
            }
            Arrays.fill(bloecke, i, i + lauf, wert);
            i += lauf;
        }
        // The index into Quelle.values() was range-checked above.
        return new Bauplan(
                id, name, kategorie, Quelle.values()[quelle],
                breite, hoehe, tiefe, palette, bloecke, versenkt);
    }
}
