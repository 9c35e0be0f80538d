/*
 * Holds one build site: owner, origin, style, a palette of block states, parallel arrays of packed
 * positions and palette indices, and volatile progress counters. CODEC writes all of it to named
 * fields and routes palette entries through PALETTENEINTRAG. On reading, that codec puts UNBEKANNT
 * in place of a state it cannot decode and keeps the raw value as NBT in unlesbar, keyed by
 * palette index. On writing, it puts that raw value back unchanged. After decoding, pruefeStimmig
 * rejects sites whose arrays differ in length or whose indices leave the palette. umriss()
 * computes the bounding box on first use and caches it.
 */
package de.priberex.baumeister.bauen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.stil.Stil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Ein angefangenes Bauwerk: Plan, Palette, Fortschritt.
 *
 * <p>Ein Paletteneintrag, den der Server nicht lesen kann, bleibt roh erhalten und wird
 * ausgelassen, bis der Block wieder bekannt ist; Speichern und Laden scheitert deshalb nie an
 * einem Block.
 */
public final class Baustelle {

    /** Platzhalter für Paletteneinträge, deren Block nicht lesbar ist. */
    public static final BlockState UNBEKANNT = Blocks.STRUCTURE_VOID.defaultBlockState();

    /** Ein Zustand der Palette mit seinem Rohwert, solange der Block nicht bekannt ist. */
    private record Eintrag(BlockState zustand, @Nullable Tag roh) {}

    /**
     * Liest einen Paletteneintrag; ist er nicht lesbar, wird er roh aufbewahrt und beim Speichern
     * unverändert zurückgeschrieben.
     */
    private static final Codec<Eintrag> PALETTENEINTRAG = new Codec<>() {

        @Override
        public <T> DataResult<Pair<Eintrag, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<BlockState, T>> gelesen = BlockState.CODEC.decode(ops, input);
            // resultOrPartial sends the error to the warning and gives an empty Optional only when
            // no state, not even a partial one, came out of the block state codec.
            Optional<Pair<BlockState, T>> zustand = gelesen.resultOrPartial(fehler -> Baumeister.LOGGER.warn(
                    "Baustelle: Paletteneintrag {} nicht lesbar ({}), die Stellen werden ausgelassen, bis der Block wieder bekannt ist",
                    input, fehler));
            // The result is always a success, so one bad entry never fails the whole palette list.
            // Readable entries carry a null raw value; unreadable ones carry UNBEKANNT plus the
            // input converted to NBT.
            return DataResult.success(zustand
                    .<Pair<Eintrag, T>>map(z -> Pair.of(new Eintrag(z.getFirst(), null), input))
                    .orElseGet(() -> Pair.of(new Eintrag(UNBEKANNT, alsTag(ops, input)), input)));
        }

        @Override
        public <T> DataResult<T> encode(Eintrag input, DynamicOps<T> ops, T prefix) {
            // A raw entry is written from its stored NBT, converted to the target ops. Copying
            // keeps the stored tag itself out of the output tree.
            if (input.roh() != null) {
                return DataResult.success(Dynamic.convert(NbtOps.INSTANCE, ops, input.roh().copy()));
            }
            return BlockState.CODEC.encode(input.zustand(), ops, prefix);
        }
    };

    /**
     * Converts the input from whatever format the ops use into NBT, so the raw value can be kept
     * apart from the source data.
     */
    private static <T> Tag alsTag(DynamicOps<T> ops, T input) {
        return Dynamic.convert(ops, NbtOps.INSTANCE, input).copy();
    }

    /**
     * The order of the fields must match the parameters of the apply lambda. "stil" goes through
     * stilVon. The decoded palette is split into its states and, via rohwerte, the raw values of
     * unreadable entries.
     */
    public static final Codec<Baustelle> CODEC = RecordCodecBuilder.<Baustelle>create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(b -> b.id),
            UUIDUtil.CODEC.fieldOf("besitzer").forGetter(b -> b.besitzer),
            Codec.STRING.fieldOf("besitzer_name").forGetter(b -> b.besitzerName),
            Codec.STRING.fieldOf("bau_id").forGetter(b -> b.bauId),
            Codec.STRING.fieldOf("name").forGetter(b -> b.name),
            BlockPos.CODEC.fieldOf("ursprung").forGetter(b -> b.ursprung),
            Codec.INT.fieldOf("viertel").forGetter(b -> b.viertel),
            Codec.STRING.xmap(Baustelle::stilVon, Stil::name).fieldOf("stil").forGetter(b -> b.stil),
            Codec.INT.fieldOf("breite").forGetter(b -> b.breite),
            Codec.INT.fieldOf("hoehe").forGetter(b -> b.hoehe),
            PALETTENEINTRAG.listOf().fieldOf("palette").forGetter(Baustelle::eintraegeDerPalette),
            Codec.LONG_STREAM.fieldOf("positionen").forGetter(b -> LongStream.of(b.positionen)),
            Codec.INT_STREAM.fieldOf("eintraege").forGetter(b -> IntStream.of(b.eintraege)))
            .apply(i, (id, besitzer, besitzerName, bauId, name, ursprung, viertel, stil, breite, hoehe,
                    palette, positionen, eintraege) -> new Baustelle(id, besitzer, besitzerName, bauId, name, ursprung,
                    viertel, stil, breite, hoehe,
                    palette.stream().map(Eintrag::zustand).toList(), positionen.toArray(), eintraege.toArray(),
                    rohwerte(palette))))
            .validate(Baustelle::pruefeStimmig);

    public final UUID id;
    public final UUID besitzer;
    public final String besitzerName;

    public final String bauId;
    public final String name;
    public final BlockPos ursprung;

    public final int viertel;
    public final Stil stil;
    public final int breite;
    public final int hoehe;
    /**
     * Unreadable entries hold UNBEKANNT here; their raw values live in unlesbar.
     */
    public final List<BlockState> palette;
    /** Positionen als {@link BlockPos#asLong}-Werte. */
    public final long[] positionen;
    /** Je Position ein Index in {@link #palette}. */
    public final int[] eintraege;

    /** Rohwerte der nicht lesbaren Paletteneinträge, nach Paletten-Index. */
    private final Map<Integer, Tag> unlesbar;

    /**
     * Volatile, so other threads see progress without locking. gesamt starts as the number of
     * positions.
     */
    public volatile int erledigt;
    public volatile int gesamt;
    public volatile boolean wirdGebaut;
    /**
     * Package-private and not volatile, unlike the progress fields above.
     */
    int pruefNaechster;
    int pruefErledigt;

    /** Zwischengespeicherter Umriss, siehe {@link #umriss()}. */
    private @Nullable BoundingBox umriss;

    /**
     * No raw values are passed, so every palette entry counts as readable and is encoded from its
     * state.
     */
    public Baustelle(UUID id, UUID besitzer, String besitzerName, String bauId, String name,
            BlockPos ursprung, int viertel, Stil stil, int breite, int hoehe, List<BlockState> palette,
            long[] positionen, int[] eintraege) {
        this(id, besitzer, besitzerName, bauId, name, ursprung, viertel, stil, breite, hoehe, palette,
                positionen, eintraege, Map.of());
    }

    private Baustelle(UUID id, UUID besitzer, String besitzerName, String bauId, String name,
            BlockPos ursprung, int viertel, Stil stil, int breite, int hoehe, List<BlockState> palette,
            long[] positionen, int[] eintraege, Map<Integer, Tag> unlesbar) {
        this.id = id;
        this.besitzer = besitzer;
        this.besitzerName = besitzerName;
        this.bauId = bauId;
        this.name = name;
        this.ursprung = ursprung;
        this.viertel = viertel;
        this.stil = stil;
        this.breite = breite;
        this.hoehe = hoehe;
        // The palette becomes an immutable copy, but the arrays are stored as passed, so later
        // changes by the caller show through here.
        this.palette = List.copyOf(palette);
        this.positionen = positionen;
        this.eintraege = eintraege;
        this.gesamt = positionen.length;
        this.unlesbar = Map.copyOf(unlesbar);
    }

    /** Rohwerte der nicht lesbaren Einträge, nach Paletten-Index. */
    private static Map<Integer, Tag> rohwerte(List<Eintrag> palette) {
        // Keys are palette positions. For example, palette [stone, unreadable, dirt] gives {1:
        // raw}.
        Map<Integer, Tag> roh = new HashMap<>();
        for (int i = 0; i < palette.size(); i++) {
            if (palette.get(i).roh() != null) {
                roh.put(i, palette.get(i).roh());
            }
        }
        return roh;
    }

    /**
     * Pairs each state with its raw tag, which is null when readable. The encoder can then write
     * unreadable entries back exactly as they were loaded.
     */
    private List<Eintrag> eintraegeDerPalette() {
        List<Eintrag> liste = new ArrayList<>(palette.size());
        for (int i = 0; i < palette.size(); i++) {
            liste.add(new Eintrag(palette.get(i), unlesbar.get(i)));
        }
        return liste;
    }

    /**
     * Runs after every decode, so a site with mismatched arrays never reaches the caller.
     */
    private static DataResult<Baustelle> pruefeStimmig(Baustelle b) {
        if (b.positionen.length != b.eintraege.length) {
            return DataResult.error(() -> "Baustelle " + b.id + ": " + b.positionen.length
                    + " Positionen, aber " + b.eintraege.length + " Einträge");
        }
        for (int eintrag : b.eintraege) {
            // With a palette of size 3, indices 0 to 2 pass and 3 fails.
            if (eintrag < 0 || eintrag >= b.palette.size()) {
                return DataResult.error(() -> "Baustelle " + b.id + ": Eintrag " + eintrag
                        + " außerhalb der Palette (" + b.palette.size() + ")");
            }
        }
        return DataResult.success(b);
    }

    private static Stil stilVon(String name) {
        try {
            // valueOf needs the exact constant name.
            return Stil.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Ein Name, den diese Fassung nicht kennt, verwirft nicht gleich den ganzen Bau.
            return Stil.EBENE;
        }
    }

    /** Zielzustand der Position {@code index}. */
    public BlockState ziel(int index) {
        // index addresses positionen and eintraege alike; the value stored in eintraege selects
        // the palette state.
        return palette.get(eintraege[index]);
    }

    /** Umriss aller Positionen, einmal errechnet. */
    public BoundingBox umriss() {
        // Reading the field once into a local keeps the null check and the return on the same
        // value.
        BoundingBox kasten = umriss;
        if (kasten == null) {
            kasten = umriss(positionen, ursprung);
            umriss = kasten;
        }
        return kasten;
    }

    /** Achsenparalleler Umriss der Positionen; ohne Positionen nur der Ersatzpunkt. */
    public static BoundingBox umriss(long[] positionen, BlockPos ersatz) {
        // An empty plan yields a one-block box at the fallback point.
        if (positionen.length == 0) {
            return new BoundingBox(ersatz);
        }
        // Starting min at MAX_VALUE and max at MIN_VALUE lets the first position set both. For
        // example, (1,5,2) and (3,4,7) give x 1..3, y 4..5, z 2..7.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long p : positionen) {
            int x = BlockPos.getX(p), y = BlockPos.getY(p), z = BlockPos.getZ(p);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
