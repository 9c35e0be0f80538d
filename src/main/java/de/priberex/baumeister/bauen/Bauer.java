package de.priberex.baumeister.bauen;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Drehung;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Materialtausch;
import de.priberex.baumeister.stil.Stil;
import de.priberex.baumeister.survival.Status;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * Platziert <em>Baupläne</em>.
 *
 * <p>Die Liste der zu setzenden Blöcke entsteht in {@link Planung}; hier wird sie eingereiht und
 * über mehrere Ticks in die Welt gesetzt.</p>
 */
public final class Bauer {

    /** Höchstens so viele Blöcke werden pro Tick gesetzt. */
    public static final int MAX_PRO_TICK = 32768;

    public static final int MAX_ABSTAND = 128;

    /** Blockwechsel an die Klienten melden, ohne Nachbarn zu aktualisieren. */
    private static final int SETZ_FLAGS = 18;

    /** Bereits gemeldete unbekannte Blöcke, damit jeder nur einmal gewarnt wird. */
    private static final Set<String> GEWARNT = ConcurrentHashMap.newKeySet();

    private static final BlockState LUFT = Blocks.AIR.defaultBlockState();

    private static final Rotation[] DREHUNGEN = {
            Rotation.NONE,
            Rotation.CLOCKWISE_90,
            Rotation.CLOCKWISE_180,
            Rotation.COUNTERCLOCKWISE_90 };

    private static final Deque<Auftrag> WARTESCHLANGE = new ArrayDeque<>();

    /**
     * Ein eingereihter Bauauftrag, der über mehrere Ticks abgearbeitet wird.
     *
     * @param besitzer der bauende Spieler; {@code null} bei Baustelle oder Wiederherstellung
     * @param baustelle die Baustelle, für die gebaut wird; sonst {@code null}
     */
    private static final class Auftrag {
        final ServerLevel level;
        final @Nullable UUID besitzer;
        final @Nullable UUID baustelle;
        final long[] positionen;
        final BlockState[] zustaende;
        int naechster;

        Auftrag(ServerLevel level, @Nullable UUID besitzer, @Nullable UUID baustelle,
                long[] positionen, BlockState[] zustaende) {
            this.level = level;
            this.besitzer = besitzer;
            this.baustelle = baustelle;
            this.positionen = positionen;
            this.zustaende = zustaende;
        }

        /** Bearbeitet bis zu {@code budget} Stellen. Meldet, wie viele verbraucht wurden. */
        int arbeite(int budget) {
            // Clamped to the array end, so a large budget never runs past the last position.
            int ende = Math.min(positionen.length, naechster + budget);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int i = naechster; i < ende; i++) {
                pos.set(positionen[i]);
                // Only site jobs recheck the world, because the world may have changed since
                // queueing; creative and restore jobs overwrite unconditionally.
                if (baustelle != null) {
                    Status stand =
                            Abgleich.status(zustaende[i], level.getBlockState(pos));
                    // A skipped position still counts against the budget, because gesetzt below
                    // counts visited positions, not blocks actually changed.
                    if (stand == Status.GESPERRT) continue;
                }
                level.setBlock(pos, zustaende[i], SETZ_FLAGS);
            }
            int gesetzt = ende - naechster;
            naechster = ende;
            return gesetzt;
        }

        boolean fertig() {
            return naechster >= positionen.length;
        }
    }

    private Bauer() {}

    /** Die kleinste Ecke eines um den Ursprung zentrierten Bereichs. */
    public static BlockPos minEcke(BlockPos ursprung, int gedrehteBreite, int gedrehteTiefe) {
        // Integer division truncates toward zero; for example, width 5 gives offset -2, so the
        // origin sits in the middle column and extra width on even sizes goes to the positive
        // side.
        return ursprung.offset(-gedrehteBreite / 2, 0, -gedrehteTiefe / 2);
    }

    /** Platziert einen Bauplan; ein Fehler wird dem Spieler gemeldet und zurückgegeben. */
    public static Optional<Component> platziere(ServerPlayer spieler, PlatzierenPayload p) {
        Optional<Component> fehler = plane(spieler, p);
        fehler.ifPresent(spieler::sendSystemMessage);
        return fehler;
    }

    private static Optional<Component> plane(ServerPlayer spieler, PlatzierenPayload p) {
        // Außerhalb des Kreativmodus: im Überleben über eine Bauleitung, sonst nicht erlaubt.
        if (!spieler.isCreative()) {
            // Survival builds go through a Bauleitung site instead of this queue; adventure and
            // spectator modes are refused.
            return spieler.gameMode() == GameType.SURVIVAL
                    ? Bauleitung.anlegen(spieler, p)
                    : modusMeldung();
        }
        ServerLevel level = spieler.level();
        // Only one creative build may be pending per world; any queued job in this level blocks a
        // new one.
        if (beschaeftigt(level, false)) return warteMeldung();
        Planung.Ergebnis ergebnis = Planung.plane(spieler, p);
        if (ergebnis.fehler().isPresent()) return ergebnis.fehler();
        einreihen(spieler, level, ergebnis.ziele());
        return Optional.empty();
    }

    /**
     * Die Zustaende einer Palette – gedreht und bei umfärbbaren Plänen im Stil getauscht.
     */
    public static BlockState[] zustaende(HolderLookup<Block> bloecke, Bauplan plan, int viertel, Stil stil) {
        // floorMod keeps negative quarter turns in range; for example, -1 becomes 3,
        // counterclockwise 90.
        Rotation drehung = DREHUNGEN[Math.floorMod(viertel, 4)];
        List<String> palette = plan.palette();
        BlockState[] zustaende = new BlockState[palette.size()];
        for (int i = 0; i < zustaende.length; i++) {
            String text = palette.get(i);
            // Null palette entries skip the style swap and become air in zustand.
            if (text != null && plan.umfaerbbar()) {
                text = Materialtausch.tausche(text, stil);
            }
            zustaende[i] = zustand(bloecke, text).rotate(drehung);
        }
        return zustaende;
    }

    /** Alle gesetzten Zellen des Plans, gedreht, von der untersten Schicht an. */
    public static void zellen(Bauplan plan, int viertel, Zelle zelle) {
        int[] roh = plan.bloecke();
        int paletteGroesse = plan.palette().size();
        int unten = plan.untersteSchicht();
        for (int y = 0; y < plan.hoehe(); y++) {
            for (int z = 0; z < plan.tiefe(); z++) {
                for (int x = 0; x < plan.breite(); x++) {
                    int eintrag = roh[plan.index(x, y, z)];
                    // Entries outside the palette, including negative markers, are treated as
                    // empty cells and not visited.
                    if (eintrag < 0 || eintrag >= paletteGroesse) continue;
                    int[] d = Drehung.drehe(x, z, plan.breite(), plan.tiefe(), viertel);
                    // Y is shifted by the plan's lowest layer, while x and z come from the rotated
                    // footprint.
                    zelle.besuche(d[0], y + unten, d[1], eintrag);
                }
            }
        }
    }

    @FunctionalInterface
    public interface Zelle {
        void besuche(int x, int y, int z, int eintrag);
    }

    /** Reiht nur Stellen ein, die sich wirklich ändern, und merkt die alten Zustände für Rückgängig. */
    private static void einreihen(ServerPlayer spieler, ServerLevel level,
                                  Long2ObjectLinkedOpenHashMap<BlockState> aenderungen) {
        long[] positionen = new long[aenderungen.size()];
        BlockState[] zustaende = new BlockState[aenderungen.size()];
        Map<BlockPos, BlockState> vorher = new HashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int n = 0;
        for (var e : aenderungen.long2ObjectEntrySet()) {
            BlockState alt = level.getBlockState(pos.set(e.getLongKey()));
            // Identity comparison works because block states are shared canonical instances;
            // unchanged positions are neither queued nor recorded for undo.
            if (alt == e.getValue()) continue;
            // pos is mutable and reused, so the key must be copied before storing.
            vorher.put(pos.immutable(), alt);
            positionen[n] = e.getLongKey();
            zustaende[n] = e.getValue();
            n++;
        }
        // Returning early keeps a no-op build from overwriting the player's undo entry.
        if (n == 0) return;
        Rueckgaengig.merke(spieler.getUUID(), level.dimension(), vorher);
        WARTESCHLANGE.add(new Auftrag(level, spieler.getUUID(), null,
                Arrays.copyOf(positionen, n), Arrays.copyOf(zustaende, n)));
    }

    /** Reiht Blöcke einer Baustelle ein. */
    public static void einreihen(ServerLevel level, UUID baustelle, long[] positionen, BlockState[] zustaende) {
        if (positionen.length == 0) return;
        WARTESCHLANGE.add(new Auftrag(level, null, baustelle, positionen, zustaende));
    }

    /** Hat diese Baustelle noch eingereihte Aufträge? */
    public static boolean baut(UUID baustelle) {
        for (Auftrag auftrag : WARTESCHLANGE) {
            if (baustelle.equals(auftrag.baustelle)) return true;
        }
        return false;
    }

    /**
     * Setzt alle ausstehenden Baustellen-Aufträge auf einmal und meldet die Baustellen als fertig.
     */
    public static void abschliessen() {
        // Iterates over a copy because entries are removed from the live deque inside the loop.
        for (Auftrag auftrag : List.copyOf(WARTESCHLANGE)) {
            if (auftrag.baustelle == null) continue;
            // Passing the full length as the budget finishes the job in one call regardless of how
            // far it had progressed.
            auftrag.arbeite(auftrag.positionen.length);
            WARTESCHLANGE.remove(auftrag);
            Bauleitung.sofortFertig(auftrag.level, auftrag.baustelle);
        }
    }

    /** Der gewünschte Stil; ohne Wunsch oder bei {@code AUTO} der Stil des Bioms an der Position. */
    public static Stil stilFuer(Level level, BlockPos pos, @Nullable Stil gewuenscht) {
        if (gewuenscht != null && gewuenscht != Stil.AUTO) return gewuenscht;
        return Stil.fuerBiom(level.getBiome(pos).unwrapKey()
                .map(k -> k.identifier().toString())
                .orElse(null));
    }

    public static Optional<Component> modusMeldung() {
        return meldung("chat.baumeister.modus", "Baumeister geht im Abenteuer- und Zuschauermodus nicht.");
    }

    public static Optional<Component> warteMeldung() {
        return meldung("chat.baumeister.warten", "Warte kurz, der letzte Bau ist noch nicht fertig.");
    }

    /** Sind in dieser Welt noch Aufträge offen? Mit {@code nurWiederherstellung} zählen nur Wiederherstellungen. */
    public static boolean beschaeftigt(ServerLevel level, boolean nurWiederherstellung) {
        for (Auftrag auftrag : WARTESCHLANGE) {
            if (auftrag.level != level) continue;
            // Restore jobs are the ones with neither an owner nor a site.
            if (!nurWiederherstellung || (auftrag.besitzer == null && auftrag.baustelle == null)) return true;
        }
        return false;
    }

    private static Optional<Component> meldung(String schluessel, String text, Object... argumente) {
        return Optional.of(Component.translatableWithFallback(schluessel, text, argumente));
    }

    /**
     * Zustand aus einem Text der Form {@code name[eigenschaft=wert,...]}. Fehlt der Block, entsteht Luft.
     */
    public static BlockState zustand(HolderLookup<Block> bloecke, @Nullable String zustand) {
        if (zustand == null) return LUFT;
        String text = zustand.trim();
        int klammer = text.indexOf('[');
        // Everything before the first '[' is the block name; no bracket means the whole text is
        // the name.
        String name = klammer < 0 ? text : text.substring(0, klammer);
        Identifier id = Identifier.tryParse(name);
        var block = id == null
                ? Optional.<Holder.Reference<Block>>empty()
                : bloecke.get(ResourceKey.create(Registries.BLOCK, id));
        if (block.isEmpty()) {
            // add returns false for names already warned about, so each unknown block is logged
            // once per run.
            if (GEWARNT.add(name)) {
                Baumeister.LOGGER.warn("Unbekannter Block {} wird zu Luft", name);
            }
            return LUFT;
        }
        BlockState ergebnis = block.get().value().defaultBlockState();
        if (klammer < 0) return ergebnis;
        int ende = text.lastIndexOf(']');
        // Without a closing ']' the rest of the text after '[' is still read as properties.
        String eigenschaften = ende > klammer ? text.substring(klammer + 1, ende) : text.substring(klammer + 1);
        for (String paar : eigenschaften.split(",")) {
            int gleich = paar.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; unknown properties and
            // unparsable values also leave the state as it was.
            if (gleich <= 0) continue;
            Property<?> eigenschaft = ergebnis.getBlock().getStateDefinition()
                    .getProperty(paar.substring(0, gleich).trim());
            if (eigenschaft == null) continue;
            ergebnis = setze(ergebnis, eigenschaft, paar.substring(gleich + 1).trim());
        }
        return ergebnis;
    }

    private static <T extends Comparable<T>> BlockState setze(BlockState zustand, Property<T> eigenschaft, String wert) {
        return eigenschaft.getValue(wert).map(v -> zustand.setValue(eigenschaft, v)).orElse(zustand);
    }

    /** Arbeitet pro Tick höchstens {@link #MAX_PRO_TICK} Blöcke aus der Warteschlange ab. */
    public static void tick(MinecraftServer server) {
        int budget = MAX_PRO_TICK;
        // The budget is shared across jobs, so when one job finishes early the leftover moves on
        // to the next job in the same tick.
        while (budget > 0 && !WARTESCHLANGE.isEmpty()) {
            Auftrag auftrag = WARTESCHLANGE.peekFirst();
            budget -= auftrag.arbeite(budget);
            if (auftrag.fertig()) {
                // A job leaves the queue only once complete; partly done jobs stay at the front
                // and resume next tick from naechster.
                WARTESCHLANGE.pollFirst();
                if (auftrag.baustelle != null) Bauleitung.sofortFertig(auftrag.level, auftrag.baustelle);
            }
        }
    }

    /** Verwirft alle Aufträge dieses Spielers. */
    static void verwerfe(UUID spieler) {
        // Only player-owned jobs match; site and restore jobs have a null owner and are kept.
        WARTESCHLANGE.removeIf(auftrag -> spieler.equals(auftrag.besitzer));
    }

    /**
     * Reiht die alten Zustände zur Wiederherstellung ein.
     */
    static void stelleWiederHer(ServerLevel level, Map<BlockPos, BlockState> vorher) {
        long[] positionen = new long[vorher.size()];
        BlockState[] zustaende = new BlockState[vorher.size()];
        int n = 0;
        for (Map.Entry<BlockPos, BlockState> e : vorher.entrySet()) {
            positionen[n] = e.getKey().asLong();
            zustaende[n] = e.getValue();
            n++;
        }
        // Restore jobs carry neither owner nor site, so verwerfe never removes them and
        // beschaeftigt with true counts them.
        WARTESCHLANGE.add(new Auftrag(level, null, null, positionen, zustaende));
    }

    /** Verwirft alle eingereihten Aufträge. */
    public static void leeren() {
        WARTESCHLANGE.clear();
    }
}
