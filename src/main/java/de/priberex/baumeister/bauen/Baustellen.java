/*
 * Keeps all build sites of a dimension as SavedData. von loads the data from the level's storage
 * or creates an empty set. hinzufuegen and entfernen mark the data dirty so the game writes it
 * out. Reading goes through LISTE, which drops broken entries one by one. finde searches the list
 * linearly by id.
 */
package de.priberex.baumeister.bauen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.priberex.baumeister.Baumeister;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Alle Baustellen einer Dimension, als SavedData gespeichert.
 */
public final class Baustellen extends SavedData {

    /**
     * Liest Eintrag für Eintrag, damit ein kaputter Eintrag nur sich selbst verwirft und nicht die
     * ganze Liste.
     */
    private static final Codec<List<Baustelle>> LISTE = new Codec<>() {

        @Override
        public <T> DataResult<Pair<List<Baustelle>, T>> decode(DynamicOps<T> ops, T input) {
            // getList fails when the input is not a list, and then the whole read fails. Otherwise
            // each element is parsed on its own.
            return ops.getList(input).map(leser -> {
                List<Baustelle> liste = new ArrayList<>();
                leser.accept(eintrag -> {
                    // Errors here include the consistency checks from pruefeStimmig.
                    DataResult<Baustelle> gelesen = Baustelle.CODEC.parse(ops, eintrag);
                    if (gelesen.error().isPresent()) {
                        // Ein kaputter Eintrag hält die anderen nicht auf.
                        Baumeister.LOGGER.warn("Baustelle verworfen, die gespeicherten Daten sind kaputt: {}",
                                gelesen.error().get().message());
                    } else {
                        gelesen.result().ifPresent(liste::add);
                    }
                });
                // The input is returned as the unconsumed rest.
                return Pair.of(liste, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(List<Baustelle> input, DynamicOps<T> ops, T prefix) {
            // Writing uses the plain list codec, so a single failing site fails the whole encode.
            return Baustelle.CODEC.listOf().encode(input, ops, prefix);
        }
    };

    /**
     * A missing "baustellen" field reads as an empty list.
     */
    public static final Codec<Baustellen> CODEC = RecordCodecBuilder.<Baustellen>create(
            i -> i.group(
                    LISTE.optionalFieldOf("baustellen", List.of()).forGetter(b -> b.liste))
                    .apply(i, Baustellen::new));

    /** Gespeichert unter {@code baumeister_baustellen}, ohne DataFixTypes. */
    public static final SavedDataType<Baustellen> TYP = new SavedDataType<>(
            Baumeister.id("baumeister_baustellen"), Baustellen::new, CODEC, null);

    private final List<Baustelle> liste;

    private Baustellen() {
        this(List.of());
    }

    private Baustellen(List<Baustelle> liste) {
        // A mutable copy, since the input may be immutable (List.of) and hinzufuegen appends to
        // it.
        this.liste = new ArrayList<>(liste);
    }

    public static Baustellen von(ServerLevel level) {
        // computeIfAbsent returns the loaded or cached data, or creates it through TYP's factory.
        return level.getDataStorage().computeIfAbsent(TYP);
    }

    public List<Baustelle> alle() {
        // A snapshot of the list, but the Baustelle objects in it are shared.
        return List.copyOf(liste);
    }

    /**
     * Returns the first site with that id.
     */
    public Optional<Baustelle> finde(UUID id) {
        for (Baustelle b : liste) {
            if (b.id.equals(id)) {
                return Optional.of(b);
            }
        }
        return Optional.empty();
    }

    public void hinzufuegen(Baustelle baustelle) {
        liste.add(baustelle);
        // Without setDirty the addition would not be saved.
        setDirty();
    }

    public void entfernen(UUID id) {
        // Removes every site with that id and marks dirty only when something was removed.
        if (liste.removeIf(b -> b.id.equals(id))) {
            setDirty();
        }
    }
}
