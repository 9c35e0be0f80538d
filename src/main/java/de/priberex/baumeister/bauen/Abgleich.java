package de.priberex.baumeister.bauen;

import de.priberex.baumeister.survival.Bedarf;
import de.priberex.baumeister.survival.Materialliste;
import de.priberex.baumeister.survival.Status;
import de.priberex.baumeister.survival.Stellenpruefung;
import de.priberex.baumeister.survival.Zuordnung;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Vergleicht einen Zielzustand mit dem, was in der Welt tatsächlich steht.
 */
public final class Abgleich {

    /** Ist die Kennung ein im Register bekannter Gegenstand, der keine Luft ist? */
    public static final Predicate<String> ITEM_BEKANNT = id -> {
        // tryParse yields null for text that is not a valid identifier, so malformed ids count as
        // unknown rather than throwing.
        Identifier kennung = Identifier.tryParse(id);
        return kennung != null && BuiltInRegistries.ITEM.containsKey(kennung)
                && BuiltInRegistries.ITEM.getValue(kennung) != Items.AIR;
    };

    /** Zwischengespeicherter Bedarf je Zustand. */
    private static final Map<BlockState, Bedarf> BEDARF = new ConcurrentHashMap<>();

    private Abgleich() {}

    /** Was dieser Zustand kostet. */
    public static Bedarf bedarf(BlockState ziel) {
        // Lookup and insert are not atomic, so two threads may both compute a Bedarf; putIfAbsent
        // keeps the first stored value, so every caller ends up with the same instance.
        Bedarf bekannt = BEDARF.get(ziel);
        if (bekannt != null) return bekannt;
        // The requirement is derived from the serialized state text, so two states that differ
        // only in a property can have different entries in this cache.
        Bedarf neu = Zuordnung.bedarf(BlockStateParser.serialize(ziel), ITEM_BEKANNT);
        Bedarf vorher = BEDARF.putIfAbsent(ziel, neu);
        return vorher != null ? vorher : neu;
    }

    /** Darf der Bau diesen Zustand einfach ersetzen? */
    public static boolean leer(BlockState ist) {
        return Gelaendebauer.ersetzbar(ist);
    }

    /**
     * Ist der vorhandene Zustand Gelände oder Bewuchs, der für den Bau geräumt werden darf?
     * Blöcke mit Blockentity nie.
     */
    public static boolean raeumbar(BlockState ist) {
        // Block entities may hold contents, so they are never cleared even when a tag below would
        // match.
        if (ist.hasBlockEntity()) return false;
        return Gelaendebauer.istGelaende(ist)
                || ist.is(BlockTags.LEAVES)
                || ist.is(BlockTags.LOGS)
                || ist.is(BlockTags.FLOWERS)
                || ist.is(BlockTags.SAPLINGS)
                || ist.is(Blocks.VINE)
                || ist.is(Blocks.BROWN_MUSHROOM)
                || ist.is(Blocks.RED_MUSHROOM)
                || ist.is(BlockTags.CORALS)
                || ist.canBeReplaced();
    }

    public static String blockId(BlockState zustand) {
        return BuiltInRegistries.BLOCK.getKey(zustand.getBlock()).toString();
    }

    /** Abgleich einer Stelle: Zielzustand gegen vorhandenen Zustand. */
    public static Status status(BlockState ziel, BlockState ist) {
        // All three facts about the existing state are computed up front, so the check sees the
        // target's requirement alongside the block id, the free-replace flag and the clearable
        // flag.
        return Stellenpruefung.pruefe(bedarf(ziel), blockId(ist), leer(ist), raeumbar(ist));
    }

    /** Was der Bau noch braucht. */
    public static Materialliste kosten(BlockState[] ist, BlockState[] ziele) {
        Materialliste.Sammler sammler = Materialliste.sammler();
        // Loops over ziele, so ist must be at least as long as ziele; extra entries in ist are
        // ignored.
        for (int i = 0; i < ziele.length; i++) {
            sammler.zaehle(bedarf(ziele[i]), status(ziele[i], ist[i]));
        }
        return sammler.fertig();
    }

    /** Die andere Hälfte eines Bauteils: welche Position mit welchem Zustand sie tragen muss. */
    public record Haelfte(BlockPos pos, BlockState zustand) {}

    /**
     * Zur Kopf- bzw. oberen Hälfte eines zweiteiligen Blocks die andere Hälfte. Die Eigenschaften
     * {@code part}, {@code facing} und {@code half} werden aus dem Block gelesen.
     */
    public static Optional<Haelfte> andereHaelfte(BlockState teil, BlockPos pos) {
        Property<?> part =
                teil.getBlock().getStateDefinition().getProperty("part");
        // Only the head half of a part-based block leads to its partner; a foot or a block without
        // "part" falls through to the "half" check.
        if (part != null && "head".equals(wert(teil, part))) {
            Property<?> richtung =
                    teil.getBlock().getStateDefinition().getProperty("facing");
            // The partner lies one step against the facing direction; without a horizontal facing
            // there is no defined neighbour, so nothing is returned.
            if (richtung == null || !(teil.getValue(richtung) instanceof Direction d)
                    || d.getAxis().isVertical()) {
                return Optional.empty();
            }
            // Empty if the property has no value named "foot".
            return mitWert(teil, part, "foot")
                    .map(z -> new Haelfte(pos.relative(d.getOpposite()), z));
        }
        Property<?> half =
                teil.getBlock().getStateDefinition().getProperty("half");
        if (half != null && "upper".equals(wert(teil, half))) {
            // An upper half always has its lower half directly below it.
            return mitWert(teil, half, "lower").map(z -> new Haelfte(pos.below(), z));
        }
        return Optional.empty();
    }

    /** Ist dieser Zustand noch die Hälfte, die er sein soll? */
    public static boolean istHaelfte(Haelfte haelfte, BlockState zustand) {
        if (!zustand.is(haelfte.zustand().getBlock())) return false;
        // Only these three properties must match; any other property, such as an open or powered
        // flag, may differ without the half counting as wrong.
        for (String name : List.of("part", "half", "facing")) {
            Property<?> p =
                    zustand.getBlock().getStateDefinition().getProperty(name);
            if (p != null && !zustand.getValue(p).equals(haelfte.zustand().getValue(p))) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String wert(
            BlockState zustand, Property<T> p) {
        return p.getName(zustand.getValue(p));
    }

    private static <T extends Comparable<T>> Optional<BlockState> mitWert(
            BlockState zustand, Property<T> p, String wert) {
        return p.getValue(wert).map(v -> zustand.setValue(p, v));
    }

    /**
     * Dieselbe Abrechnung gegen die Welt.
     */
    public static Materialliste kosten(BlockGetter welt,
            long[] positionen, BlockState[] ziele) {
        Materialliste.Sammler sammler = Materialliste.sammler();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Loops over positionen, so ziele must be at least as long as positionen.
        for (int i = 0; i < positionen.length; i++) {
            // The same mutable position is reused for every lookup, so it must not be kept beyond
            // the call.
            sammler.zaehle(bedarf(ziele[i]), status(ziele[i], welt.getBlockState(pos.set(positionen[i]))));
        }
        return sammler.fertig();
    }
}
