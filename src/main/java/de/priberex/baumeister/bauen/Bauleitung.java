package de.priberex.baumeister.bauen;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.archiv.Archiv;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.netz.ArchivPayload;
import de.priberex.baumeister.netz.BaustelleAktionPayload;
import de.priberex.baumeister.netz.BaustelleBloeckePayload;
import de.priberex.baumeister.netz.BaustelleDetailsPayload;
import de.priberex.baumeister.netz.BaustelleEntferntPayload;
import de.priberex.baumeister.netz.BaustellenPayload;
import de.priberex.baumeister.netz.Baustelleninfo;
import de.priberex.baumeister.netz.KostenAnfragePayload;
import de.priberex.baumeister.netz.KostenPayload;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.survival.Art;
import de.priberex.baumeister.survival.Materialliste;
import de.priberex.baumeister.survival.Status;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Steht über allen Baustellen und allen Welten: nimmt Pläne entgegen, setzt sie um,
 * prüft den Fortschritt und verteilt das Ergebnis an die Clients.
 */
public final class Bauleitung {
    /** Offene Baustellen pro Spieler. */
    public static final int MAX_BAUSTELLEN = 10;

    /** Obergrenze für die Stellen einer Baustelle. */
    public static final int MAX_POSITIONEN = 1_000_000;

    /** Stellen, die je Tick über alle aktiven Baustellen geprüft werden. */
    public static final int PRUEF_PRO_TICK = 20_000;

    /** Spieler näher als das halten eine Baustelle für die Fortschrittsprüfung aktiv. */
    public static final int AKTIV_ABSTAND = 160;

    /** Abstand, in dem Spieler die Fertig-Meldung einer Baustelle erhalten. */
    private static final int MELDE_ABSTAND = 128;

    /** Rasterzellen, die höchstens in ein ArchivPayload gepackt werden. */
    public static final int ARCHIV_PAKET_ZELLEN = 500_000;

    /** Größter Bauplan in Rasterzellen, der noch an die Clients geht. */
    public static final int ARCHIV_MAX_ZELLEN = 4_000_000;

    /** Frühestens so viele Ticks nach der letzten Übersicht wird eine neue geschickt. */
    private static final int SYNC_ABSTAND = 10;

    /** Wann zuletzt eine Übersicht ging; anfangs weit zurück, damit die erste sofort geht. */
    private static int letzteUebersicht = Integer.MIN_VALUE / 2;

    /** Änderung seit der letzten Übersicht: nach Ablauf von SYNC_ABSTAND schicken. */
    private static boolean uebersichtAusstehend;

    /** Baupläne, vor deren Größe schon gewarnt wurde. */
    private static final Set<String> GEWARNT = new HashSet<>();

    /** Frühestens so viele Ticks nach der letzten Detailanfrage wird eine neue angenommen. */
    private static final int DETAILS_ABSTAND = 5;

    /** Wer wann zuletzt Details abgefragt hat. */
    private static final Map<UUID, Integer> LETZTE_DETAILS = new HashMap<>();

    /** Frühester neuer Sofortbau pro Spieler. */
    private static final int SOFORT_ABSTAND = 20;

    private static final Map<UUID, Integer> LETZTE_SOFORT = new HashMap<>();

    /** Frühestens so viele Ticks nach der letzten Platzierungsanfrage darf eine neue her. */
    private static final int ANLEGEN_ABSTAND = 20;

    private static final Map<UUID, Integer> LETZTE_ANLAGE = new HashMap<>();

    /**
     * Frühestens so viele Ticks nach der letzten beantworteten Kostenanfrage eines
     * Spielers wird die nächste beantwortet.
     */
    private static final int KOSTEN_ABSTAND = 10;

    /** Arbeit, die die wartenden Anfragen insgesamt pro Tick verbrauchen dürfen. */
    public static final int ANFRAGE_BUDGET = 1_000_000;

    /** Wartende Anfrage eines Spielers: Details oder Kosten, je Art nur die jüngste. */
    private record Wartend(UUID spieler, boolean details) {}

    /**
     * Die wartenden Anfragen in Eingangsreihenfolge. Der Wert ist die Baustellen-ID bei
     * Details oder die KostenAnfragePayload bei Kosten.
     */
    private static final Map<Wartend, Object> ANFRAGEN = new LinkedHashMap<>();

    /** Wann eine Spieler-Kostenanfrage zuletzt beantwortet wurde. */
    private static final Map<UUID, Integer> LETZTE_KOSTEN = new HashMap<>();

    /** Wechselnder Start der Reihum-Prüfung. */
    private static int reihum;

    private Bauleitung() {
    }

    /**
     * Legt für den Plan eine Baustelle an, oder liefert eine Meldung, warum das nicht geht.
     */
    public static Optional<Component> anlegen(ServerPlayer spieler, PlatzierenPayload p) {
        ServerLevel welt = spieler.level();
        MinecraftServer server = welt.getServer();

        int offen = vonSpieler(server, spieler.getUUID()).size();
        if (offen >= MAX_BAUSTELLEN) {
            return meldung("chat.baumeister.baustelle_limit",
                    "Du hast schon %s offene Baustellen. Baue eine fertig oder gib sie auf.", offen);
        }

        if (Bauer.beschaeftigt(welt, false)) {
            return Bauer.warteMeldung();
        }

        Planung.Ergebnis ergebnis = Planung.plane(spieler, p);
        if (ergebnis.fehler().isPresent()) {
            return ergebnis.fehler();
        }
        // Die Fläche muss für den Spieler freigegeben sein.
        Optional<Component> belegt = Planung.pruefeFlaeche(spieler, welt,
                Baustelle.umriss(ergebnis.ziele().keySet().toLongArray(), p.ursprung()));
        if (belegt.isPresent()) {
            return belegt;
        }
        Long2ObjectLinkedOpenHashMap<BlockState> ziele = ergebnis.ziele();
        long[] positionen = new long[ziele.size()];
        BlockState[] zustaende = new BlockState[ziele.size()];
        boolean etwasZuTun = false;
        int n = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Long2ObjectMap.Entry<BlockState> e : ziele.long2ObjectEntrySet()) {
            BlockState ziel = e.getValue();
            BlockState ist = welt.getBlockState(pos.set(e.getLongKey()));
            Status status = Abgleich.status(ziel, ist);
            // A fluid target can count as done while the block differs from the target; such a
            // position is still recorded so it can be filled, but on its own it does not justify a
            // new site.
            boolean fluessigFehlt = status == Status.ERLEDIGT
                    && Abgleich.bedarf(ziel).art() == Art.FLUESSIG
                    && ist != ziel;
            if (status != Status.ERLEDIGT || fluessigFehlt) {
                positionen[n] = e.getLongKey();
                zustaende[n] = ziel;
                n++;
                // Fehlendes Fluid allein ist noch kein Grund für eine Baustelle.
                etwasZuTun |= status != Status.ERLEDIGT;
            }
        }
        if (!etwasZuTun) {
            return meldung("chat.baumeister.baustelle_nichts", "Hier ist nichts zu bauen, alles steht schon.");
        }
        // Checked after the filter, so the limit applies only to positions that still need work,
        // not to the whole plan.
        if (n > MAX_POSITIONEN) {
            return meldung("chat.baumeister.baustelle_zu_gross", "Zu groß für eine Baustelle.");
        }
        long[] offenePositionen = Arrays.copyOf(positionen, n);

        BoundingBox umriss = Baustelle.umriss(offenePositionen, p.ursprung());
        Baustellen speicher = Baustellen.von(welt);
        // Overlap is tested only against sites in the same level, and only with the outline of the
        // open positions.
        for (Baustelle andere : speicher.alle()) {
            if (andere.umriss().intersects(umriss)) {
                return meldung("chat.baumeister.baustelle_ueberlappt", "Hier ist schon eine Baustelle.");
            }
        }

        // Die Zielzustände zu einer Palette zusammenfassen: jede Stelle merkt sich nur
        // den Index ihres Zustands.
        Map<BlockState, Integer> index = new LinkedHashMap<>();
        int[] eintraege = new int[n];
        for (int i = 0; i < n; i++) {
            // computeIfAbsent reads index.size() before the new key is inserted, so palette
            // indices run 0, 1, 2 in order of first appearance. Example: states A, B, A give
            // entries 0, 1, 0 and palette [A, B].
            eintraege[i] = index.computeIfAbsent(zustaende[i], z -> index.size());
        }

        Baustelle baustelle = new Baustelle(
                UUID.randomUUID(),
                spieler.getUUID(),
                spieler.getGameProfile().name(),
                p.bauId(),
                ergebnis.name(),
                p.ursprung(),
                Math.floorMod(p.viertel(), 4),
                Bauer.stilFuer(welt, p.ursprung(), p.stil()),
                p.breite(),
                p.hoehe(),
                new ArrayList<>(index.keySet()),
                offenePositionen,
                eintraege);

        speicher.hinzufuegen(baustelle);
        // The overview goes out directly rather than through geaendert, so the new site appears at
        // once, and the cooldown timer restarts.
        sendeUebersicht(server);
        sendeBloecke(server.getPlayerList().getPlayers(), baustelle);
        spieler.sendSystemMessage(Component.translatableWithFallback(
                "chat.baumeister.baustelle_angelegt",
                "Baustelle angelegt: %s. Material und Sofortbau im Menü (G) unter „Baustellen“.",
                nameVon(baustelle)));
        return Optional.empty();
    }

    /**
     * Platzierungswunsch vom Client: im Survival-Modus nur mit ANLEGEN_ABSTAND Ticks
     * zwischen zwei Anfragen.
     */
    public static void platzierenAnfrage(ServerPlayer spieler, PlatzierenPayload p) {
        // Only survival players not in creative are rate limited; every other mode passes straight
        // to Bauer.platziere.
        if (!spieler.isCreative() && spieler.gameMode() == GameType.SURVIVAL) {
            if (!abgekuehlt(spieler, LETZTE_ANLAGE, ANLEGEN_ABSTAND)) {
                return;
            }
        }
        Bauer.platziere(spieler, p);
    }

    /** Alle offenen Baustellen eines Spielers, dimensionsübergreifend. */
    public static List<Baustelle> vonSpieler(MinecraftServer server, UUID spieler) {
        List<Baustelle> treffer = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Baustelle b : Baustellen.von(level).alle()) {
                if (b.besitzer.equals(spieler)) {
                    treffer.add(b);
                }
            }
        }
        return treffer;
    }

    /** Jeder Tick: Anfragen bearbeiten, ausstehende Übersicht senden, nahe Baustellen prüfen. */
    public static void tick(MinecraftServer server) {
        bearbeiteAnfragen(server);

        if (uebersichtAusstehend
                && server.getTickCount() - letzteUebersicht >= SYNC_ABSTAND) {
            sendeUebersicht(server);
        }

        List<ServerLevel> welten = new ArrayList<>();
        List<Baustelle> aktiv = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            // Ohne Spieler in der Welt ist dort keine Baustelle aktiv.
            if (level.players().isEmpty()) {
                continue;
            }
            for (Baustelle b : Baustellen.von(level).alle()) {
                // welten and aktiv are filled together, so index i in both lists always refers to
                // the same site and its level.
                if (spielerNah(level, b)) {
                    welten.add(level);
                    aktiv.add(b);
                }
            }
        }
        if (aktiv.isEmpty()) {
            return;
        }

        // Reihum mit wechselndem Start, damit jede aktive Baustelle drankommt, auch wenn
        // das Budget vorher aufgebraucht ist.
        int start = Math.floorMod(reihum++, aktiv.size());
        int budget = PRUEF_PRO_TICK;
        for (int k = 0; k < aktiv.size() && budget > 0; k++) {
            int i = (start + k) % aktiv.size();
            // pruefe never returns more than the budget it was handed, so budget stays at zero or
            // above and the loop stops once it is spent.
            budget -= pruefe(welten.get(i), aktiv.get(i), budget);
        }
    }

    /** Ist ein Spieler der Welt höchstens AKTIV_ABSTAND Blöcke vom Umriss entfernt? */
    private static boolean spielerNah(ServerLevel level, Baustelle b) {
        BoundingBox kasten = b.umriss();
        // The comparison uses squared distances to avoid a square root: 160 * 160 = 25600.
        double grenze = (double) AKTIV_ABSTAND * AKTIV_ABSTAND;
        for (ServerPlayer spieler : level.players()) {
            // Distance from the player to the nearest face of the box on each axis, or 0 when the
            // player lies within that axis range; a player inside the box therefore has distance
            // 0.
            double dx = Math.max(Math.max(kasten.minX() - spieler.getX(), spieler.getX() - kasten.maxX()), 0);
            double dy = Math.max(Math.max(kasten.minY() - spieler.getY(), spieler.getY() - kasten.maxY()), 0);
            double dz = Math.max(Math.max(kasten.minZ() - spieler.getZ(), spieler.getZ() - kasten.maxZ()), 0);
            if (dx * dx + dy * dy + dz * dz <= grenze) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft ab pruefNaechster höchstens budget Stellen und gibt zurück, wie viele es waren.
     * Am Ende eines Durchgangs wird der Fortschritt übernommen; eine fertige Baustelle
     * wird entfernt.
     */
    private static int pruefe(ServerLevel level, Baustelle b, int budget) {
        int ende = Math.min(b.positionen.length, b.pruefNaechster + budget);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Long.MIN_VALUE serves as "no chunk yet", so the first position always loads its chunk; a
        // real chunk key built from cx and cz is assumed never to equal it.
        long letzterChunk = Long.MIN_VALUE;
        LevelChunk geladen = null;
        int geprueft = 0;
        for (int i = b.pruefNaechster; i < ende; i++) {
            pos.set(b.positionen[i]);
            int cx = SectionPos.blockToSectionCoord(pos.getX());
            int cz = SectionPos.blockToSectionCoord(pos.getZ());
            // Packs the chunk column into one long: cx in the upper 32 bits, cz masked to the
            // lower 32 so a negative cz does not smear its sign bits over cx. For example cx = 1,
            // cz = -1 gives 0x00000001_FFFFFFFF.
            long chunk = (long) cx << 32 | cz & 0xFFFFFFFFL;
            if (chunk != letzterChunk) {
                geladen = level.getChunkSource().getChunkNow(cx, cz);
                if (geladen == null) {
                    // Chunk nicht geladen: der Durchgang beginnt von vorn.
                    b.pruefNaechster = 0;
                    b.pruefErledigt = 0;
                    return geprueft;
                }
                letzterChunk = chunk;
            }
            if (Abgleich.status(b.ziel(i), geladen.getBlockState(pos)) == Status.ERLEDIGT) {
                b.pruefErledigt++;
            }
            geprueft++;
        }
        // The next tick resumes at ende, so a pass over a large site is spread over several ticks,
        // each bounded by the budget it was given.
        b.pruefNaechster = ende;
        if (ende < b.positionen.length) {
            return geprueft;
        }

        // Only a complete pass reaches this point, so erledigt covers every position exactly once.
        int erledigt = b.pruefErledigt;
        b.pruefNaechster = 0;
        b.pruefErledigt = 0;
        // gesamt differs from positionen.length only before the first complete pass, so the first
        // finished pass always reports a change even if erledigt happens to match.
        boolean geaendert = erledigt != b.erledigt || b.gesamt != b.positionen.length;
        b.erledigt = erledigt;
        b.gesamt = b.positionen.length;

        // A site that an instant build is still filling is never removed here, even when every
        // position already matches; removal waits for a pass after sofortFertig clears wirdGebaut.
        if (erledigt == b.gesamt && !b.wirdGebaut) {
            // Removed before the finish message so the overview sent inside entferne no longer
            // lists the site.
            entferne(level, b);
            meldeFertig(level, b);
        } else if (geaendert) {
            geaendert(level, b);
        }
        return geprueft;
    }

    /** Nimmt eine Baustelle heraus: intern und bei den Clients. */
    private static void entferne(ServerLevel level, Baustelle b) {
        Baustellen.von(level).entfernen(b.id);
        sendeAn(level.getServer().getPlayerList().getPlayers(), new BaustelleEntferntPayload(b.id));
        sendeUebersicht(level.getServer());
    }

    private static void meldeFertig(ServerLevel level, Baustelle b) {
        Component text = Component.translatableWithFallback("chat.baumeister.baustelle_fertig",
                "Baustelle fertig: %s", nameVon(b));
        ServerPlayer besitzer = level.getServer().getPlayerList().getPlayer(b.besitzer);
        if (besitzer != null) {
            besitzer.sendSystemMessage(text);
        }
        // Nahe Spieler erfahren es auch, der Besitzer aber nicht doppelt.
        double grenze = MELDE_ABSTAND * MELDE_ABSTAND;
        for (ServerPlayer spieler : level.players()) {
            if (!spieler.getUUID().equals(b.besitzer)
                    && b.ursprung.distToCenterSqr(spieler.position()) <= grenze) {
                spieler.sendSystemMessage(text);
            }
        }
    }

    /** Was an der Baustelle noch fehlt. */
    public static Materialliste fehlend(ServerLevel level, Baustelle baustelle) {
        return Abgleich.kosten(level, baustelle.positionen, zieleVon(baustelle));
    }

    /** Die Zielzustände der Baustelle, in der Reihenfolge ihrer Positionen. */
    private static BlockState[] zieleVon(Baustelle b) {
        BlockState[] ziele = new BlockState[b.positionen.length];
        for (int i = 0; i < ziele.length; i++) {
            ziele[i] = b.ziel(i);
        }
        return ziele;
    }

    private record Fund(ServerLevel level, Baustelle baustelle) {
    }

    private static Optional<Fund> finde(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Optional<Baustelle> b = Baustellen.von(level).finde(id);
            if (b.isPresent()) {
                return Optional.of(new Fund(level, b.get()));
            }
        }
        return Optional.empty();
    }

    /** Ist der Spieler in derselben Welt und höchstens 128 Blöcke vom Ursprung entfernt? */
    private static boolean imBereich(ServerPlayer spieler, Fund fund) {
        double grenze = Bauer.MAX_ABSTAND * Bauer.MAX_ABSTAND;
        return spieler.level() == fund.level()
                && fund.baustelle().ursprung.distToCenterSqr(spieler.position()) <= grenze;
    }

    /** Aktion aus dem Baustellen-Menü: Details, Sofortbau oder Aufgeben. */
    public static void aktion(ServerPlayer spieler, BaustelleAktionPayload p) {
        switch (p.aktion()) {
            case DETAILS -> {
                // Details werden über die Warteschlange in einem späteren Tick beantwortet.
                if (abgekuehlt(spieler, LETZTE_DETAILS, DETAILS_ABSTAND)) {
                    // Putting again under the same key replaces the value but keeps the original
                    // queue position in the LinkedHashMap, so a newer request for the same player
                    // never jumps ahead.
                    ANFRAGEN.put(new Wartend(spieler.getUUID(), true), p.id());
                }
            }
            case SOFORT -> {
                if (abgekuehlt(spieler, LETZTE_SOFORT, SOFORT_ABSTAND)) {
                    sofortBauen(spieler, p.id()).ifPresent(spieler::sendSystemMessage);
                }
            }
            case AUFGEBEN -> aufgeben(spieler, p.id()).ifPresent(spieler::sendSystemMessage);
            default -> {
            }
        }
    }

    /**
     * Materialliste der Baustelle aus den geladenen Chunks. Muss noch ein Teil gesetzt
     * werden, wird stattdessen über detailsMitTeilen gezählt.
     */
    public static BaustelleDetailsPayload detailsFuer(ServerLevel level, Baustelle b) {
        Materialliste.Sammler sammler = Materialliste.sammler();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        long letzterChunk = Long.MIN_VALUE;
        LevelChunk geladen = null;
        // Stellen in nicht geladenen Chunks fehlen in der Zählung; das wird mitgeschickt.
        boolean unvollstaendig = false;
        // Positions are visited in stored order; the chunk is fetched again only when the column
        // changes, so runs of positions within one chunk reuse it.
        for (int i = 0; i < b.positionen.length; i++) {
            pos.set(b.positionen[i]);
            int cx = SectionPos.blockToSectionCoord(pos.getX());
            int cz = SectionPos.blockToSectionCoord(pos.getZ());
            long chunk = (long) cx << 32 | cz & 0xFFFFFFFFL;
            if (chunk != letzterChunk) {
                geladen = level.getChunkSource().getChunkNow(cx, cz);
                letzterChunk = chunk;
            }
            if (geladen == null) {
                unvollstaendig = true;
                continue;
            }
            BlockState ziel = b.ziel(i);
            BlockState ist = geladen.getBlockState(pos);
            // As soon as one part still needs setting, the simple count is dropped and the whole
            // site is counted again with the matching other halves, so the part cost comes out the
            // same as in the instant build.
            if (zuSetzen(ziel, ist) && Abgleich.bedarf(ziel).art() == Art.TEIL) {
                return detailsMitTeilen(level, b);
            }
            sammler.zaehle(Abgleich.bedarf(ziel), Abgleich.status(ziel, ist));
        }
        return new BaustelleDetailsPayload(b.id, sammler.fertig(), unvollstaendig);
    }

    /**
     * Zählt wie der Sofortbau: Teile ohne setzbares Gegenstück entfallen, andere kosten
     * gegebenenfalls ihr Gegenstück.
     */
    private static BaustelleDetailsPayload detailsMitTeilen(ServerLevel level, Baustelle b) {
        BlockState[] ziele = zieleVon(b);
        BlockState[] ist = new BlockState[ziele.length];
        boolean[] setzen = new boolean[ziele.length];
        boolean unvollstaendig = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < ziele.length; i++) {
            ist[i] = ohneLaden(level, pos.set(b.positionen[i]));
            if (ist[i] == null) {
                unvollstaendig = true;
            } else {
                setzen[i] = zuSetzen(ziele[i], ist[i]);
            }
        }
        // Positions in unloaded chunks keep ist as null and setzen as false, and for other halves
        // outside the site a null from the world counts as unknown and lets the part through.
        BlockState[] kostenZiele = teileBezahlen(b, ziele, ist, setzen, p -> ohneLaden(level, p));
        Materialliste.Sammler sammler = Materialliste.sammler();
        for (int i = 0; i < ziele.length; i++) {
            if (ist[i] != null) {
                sammler.zaehle(Abgleich.bedarf(kostenZiele[i]), Abgleich.status(kostenZiele[i], ist[i]));
            }
        }
        return new BaustelleDetailsPayload(b.id, sammler.fertig(), unvollstaendig);
    }

    /** Zustand an der Stelle, oder null, wenn der Chunk nicht geladen ist. */
    private static @Nullable BlockState ohneLaden(ServerLevel level, BlockPos pos) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(
                SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk == null ? null : chunk.getBlockState(pos);
    }

    /**
     * Muss die Stelle gesetzt werden? Auch dann, wenn ein Fluid-Ziel zwar als erledigt
     * gilt, dort aber noch nichts steht.
     */
    private static boolean zuSetzen(BlockState ziel, BlockState ist) {
        return Abgleich.status(ziel, ist) != Status.ERLEDIGT
                || Abgleich.bedarf(ziel).art() == Art.FLUESSIG
                        && Abgleich.leer(ist) && ist != ziel;
    }

    /** Kostenanfrage vom Client: wird über die Warteschlange beantwortet. */
    public static void kostenAnfrage(ServerPlayer spieler, KostenAnfragePayload anfrage) {
        if (kostenErlaubt(spieler)) {
            ANFRAGEN.put(new Wartend(spieler.getUUID(), false), anfrage);
        }
    }

    /** Kosten gibt es nur im Survival- und Abenteuermodus. */
    private static boolean kostenErlaubt(ServerPlayer spieler) {
        return spieler.gameMode() == GameType.SURVIVAL || spieler.gameMode() == GameType.ADVENTURE;
    }

    /**
     * Arbeitet die wartenden Anfragen in Eingangsreihenfolge ab, bis das Budget für
     * diesen Tick verbraucht ist.
     */
    public static void bearbeiteAnfragen(MinecraftServer server) {
        if (ANFRAGEN.isEmpty()) {
            return;
        }
        int jetzt = server.getTickCount();
        long budget = ANFRAGE_BUDGET;
        var it = ANFRAGEN.entrySet().iterator();
        // The budget is checked only before each request, so one large request may drive it below
        // zero; the requests behind it then wait for the next tick.
        while (it.hasNext() && budget > 0) {
            var eintrag = it.next();
            UUID uuid = eintrag.getKey().spieler();
            ServerPlayer spieler = server.getPlayerList().getPlayer(uuid);
            if (spieler == null) {
                it.remove();
                continue;
            }
            if (eintrag.getValue() instanceof KostenAnfragePayload anfrage) {
                if (!kostenErlaubt(spieler)) {
                    it.remove();
                    continue;
                }
                // Noch zu früh: die Anfrage bleibt für einen späteren Tick liegen.
                Integer letzte = LETZTE_KOSTEN.get(uuid);
                if (letzte != null && jetzt - letzte < KOSTEN_ABSTAND) {
                    continue;
                }
                it.remove();
                LETZTE_KOSTEN.put(uuid, jetzt);
                KostenPayload antwort = kosten(spieler, anfrage);
                // The cost is the total size of the material list, at least 1, so even an empty
                // answer uses up budget and the loop always ends.
                budget -= Math.max(1, antwort.liste().gesamt());
                ServerPlayNetworking.send(spieler, antwort);
            } else if (eintrag.getValue() instanceof UUID id) {
                it.remove();
                Optional<Fund> fund = finde(server, id);
                if (fund.isPresent()) {
                    // A player in another level receives only the empty placeholder, so that
                    // request is charged the minimum of 1.
                    budget -= Math.max(1, fund.get().level() == spieler.level()
                            ? fund.get().baustelle().positionen.length : 0);
                    sendeAn(List.of(spieler), detailsSichtbar(spieler, fund.get()));
                }
            }
        }
    }

    /** Wie viele Anfragen noch warten. */
    public static int wartendeAnfragen() {
        return ANFRAGEN.size();
    }

    /** Details nur für Spieler in derselben Welt; sonst eine leere, unvollständige Liste. */
    private static BaustelleDetailsPayload detailsSichtbar(ServerPlayer spieler, Fund fund) {
        if (fund.level() != spieler.level()) {
            // The list is marked incomplete so the client can tell it apart from a site with
            // nothing left to do.
            return new BaustelleDetailsPayload(fund.baustelle().id, Materialliste.LEER, true);
        }
        return detailsFuer(fund.level(), fund.baustelle());
    }

    /** Was der gewünschte Plan an dieser Stelle kosten würde. */
    static KostenPayload kosten(ServerPlayer spieler, KostenAnfragePayload anfrage) {
        Planung.Ergebnis ergebnis = Planung.plane(spieler, anfrage.wunsch());
        if (ergebnis.fehler().isPresent()) {
            return new KostenPayload(anfrage.nummer(), ergebnis.fehler(), Materialliste.LEER);
        }
        long[] positionen = new long[ergebnis.ziele().size()];
        BlockState[] ziele = new BlockState[positionen.length];
        int n = 0;
        for (Long2ObjectMap.Entry<BlockState> e : ergebnis.ziele().long2ObjectEntrySet()) {
            positionen[n] = e.getLongKey();
            ziele[n] = e.getValue();
            n++;
        }
        return new KostenPayload(anfrage.nummer(), Optional.empty(),
                Abgleich.kosten(spieler.level(), positionen, ziele));
    }

    /** Vergisst alle Anfragen und Sperren eines Spielers. */
    public static void vergiss(ServerPlayer spieler) {
        ANFRAGEN.remove(new Wartend(spieler.getUUID(), false));
        ANFRAGEN.remove(new Wartend(spieler.getUUID(), true));
        LETZTE_KOSTEN.remove(spieler.getUUID());
        LETZTE_DETAILS.remove(spieler.getUUID());
        LETZTE_SOFORT.remove(spieler.getUUID());
        LETZTE_ANLAGE.remove(spieler.getUUID());
    }

    /**
     * Liefert true, wenn seit dem letzten Mal mindestens abstand Ticks vergangen sind,
     * und merkt sich dann den jetzigen Tick.
     */
    private static boolean abgekuehlt(ServerPlayer spieler, Map<UUID, Integer> letzte, int abstand) {
        int jetzt = spieler.level().getServer().getTickCount();
        Integer davor = letzte.get(spieler.getUUID());
        // Subtraction keeps working when the tick counter wraps, as long as the gap stays below
        // half the int range.
        if (davor != null && jetzt - davor < abstand) {
            return false;
        }
        // The tick is recorded only when the request is allowed, so refused attempts do not push
        // the cooldown further out.
        letzte.put(spieler.getUUID(), jetzt);
        return true;
    }

    /**
     * Baut den Rest der Baustelle sofort; außerhalb des Kreativmodus wird das Material
     * aus dem Inventar genommen.
     */
    public static Optional<Component> sofortBauen(ServerPlayer spieler, UUID id) {
        Optional<Fund> gefunden = finde(spieler.level().getServer(), id);
        if (gefunden.isEmpty()) {
            return meldung("chat.baumeister.baustelle_weg", "Diese Baustelle gibt es nicht mehr.");
        }
        // Only creative or survival may instant build; adventure and spectator are refused here,
        // although adventure may still ask for costs.
        if (!spieler.isCreative() && spieler.gameMode() != GameType.SURVIVAL) {
            return Bauer.modusMeldung();
        }
        Fund fund = gefunden.get();
        Baustelle b = fund.baustelle();
        ServerLevel level = fund.level();
        // Range and permission are checked against the origin, and the whole outline is checked
        // again below, because the area rights may have changed since the site was created.
        if (!imBereich(spieler, fund) || !level.mayInteract(spieler, b.ursprung)) {
            return meldung("chat.baumeister.bereich", "Zu weit weg oder außerhalb des erlaubten Bereichs.");
        }
        Optional<Component> verweigert = Planung.pruefeFlaeche(spieler, level, b.umriss());
        if (verweigert.isPresent()) {
            return verweigert;
        }
        // Rejects a second instant build while the first one is still queued, so material is never
        // taken twice for the same positions.
        if (b.wirdGebaut) {
            return meldung("chat.baumeister.sofort_laeuft", "Die Baustelle wird gerade gebaut.");
        }
        BlockState[] ziele = zieleVon(b);
        BlockState[] ist = new BlockState[ziele.length];
        boolean[] setzen = new boolean[ziele.length];
        boolean teile = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < ziele.length; i++) {
            ist[i] = level.getBlockState(pos.set(b.positionen[i]));
            setzen[i] = zuSetzen(ziele[i], ist[i]);
            teile |= setzen[i] && Abgleich.bedarf(ziele[i]).art() == Art.TEIL;
        }
        // The parts are counted before teileBezahlen, because that method clears entries in
        // setzen; the difference afterwards gives the parts that have no usable other half.
        int teileVorher = teile ? zaehleTeile(ziele, setzen) : 0;
        // Teile werden nur gesetzt, wenn ihre andere Hälfte passt; teileBezahlen streicht
        // die übrigen aus setzen.
        BlockState[] kostenZiele = teile
                ? teileBezahlen(b, ziele, ist, setzen, level::getBlockState) : ziele;
        int ohneGegenstueck = teile ? teileVorher - zaehleTeile(ziele, setzen) : 0;
        Optional<Component> teileHinweis = ohneGegenstueck > 0
                ? meldung("chat.baumeister.sofort_teile",
                        "Der Sofortbau kann %s Teile nicht setzen (Gegenstück unbekannt). Setze sie von Hand.",
                        ohneGegenstueck) : Optional.empty();
        boolean nichtsZuSetzen = true;
        for (boolean s : setzen) {
            nichtsZuSetzen &= !s;
        }
        // When only parts without a counterpart were left, the player gets the hint instead of an
        // empty build.
        if (nichtsZuSetzen && teileHinweis.isPresent()) {
            return teileHinweis;
        }
        Materialliste kosten = Abgleich.kosten(ist, kostenZiele);
        if (kosten.gesperrt() > 0) {
            return meldung("chat.baumeister.sofort_gesperrt",
                    "Erst von Hand abbauen: %s Blöcke", kosten.gesperrt());
        }
        // Im Kreativmodus bleibt der Sofortbau kostenlos.
        boolean zahlen = !spieler.isCreative();
        // deckt is checked against the whole list before anything is taken, so nimm never takes
        // part of the material and then runs short.
        if (zahlen && !deckt(spieler, kosten)) {
            return meldung("chat.baumeister.sofort_material", "Dir fehlt noch Material.");
        }
        long[] positionen = new long[b.positionen.length];
        BlockState[] zustaende = new BlockState[positionen.length];
        int n = 0;
        for (int i = 0; i < positionen.length; i++) {
            if (setzen[i]) {
                positionen[n] = b.positionen[i];
                zustaende[n] = ziele[i];
                n++;
            }
        }
        if (zahlen) {
            // The material is taken before the build is queued; if nothing is to be set (n is 0),
            // the material list was built from the same setzen and is expected to be empty.
            nimm(spieler, kosten);
        }
        if (n > 0) {
            // wirdGebaut stays set until Bauer reports back through sofortFertig; until then
            // pruefe does not remove the site.
            b.wirdGebaut = true;
            Bauer.einreihen(level, id, Arrays.copyOf(positionen, n),
                    Arrays.copyOf(zustaende, n));
            geaendert(level, b);
        }
        teileHinweis.ifPresent(spieler::sendSystemMessage);
        return Optional.empty();
    }

    /** Zählt die Teile, die noch gesetzt werden sollen. */
    private static int zaehleTeile(BlockState[] ziele, boolean[] setzen) {
        int anzahl = 0;
        for (int i = 0; i < ziele.length; i++) {
            if (setzen[i] && Abgleich.bedarf(ziele[i]).art() == Art.TEIL) {
                anzahl++;
            }
        }
        return anzahl;
    }

    /**
     * Entscheidet für jedes zu setzende Teil: steht die andere Hälfte danach passend (oder
     * ist sie unbekannt), zählt es wie geplant; kostet die andere Hälfte selbst Material,
     * wird sie berechnet; sonst wird das Teil nicht gesetzt.
     */
    private static BlockState[] teileBezahlen(Baustelle b, BlockState[] ziele,
                                               @Nullable BlockState[] ist, boolean[] setzen,
                                               Function<BlockPos, @Nullable BlockState> welt) {
        // Maps each position to its index so the other half of a part can be looked up in the
        // site; -1 means the other half lies outside the site.
        Long2IntOpenHashMap index = new Long2IntOpenHashMap(b.positionen.length);
        index.defaultReturnValue(-1);
        for (int i = 0; i < b.positionen.length; i++) {
            index.put(b.positionen[i], i);
        }
        // A copy, so the caller's targets stay unchanged; only the entries whose other half must
        // be paid for are swapped.
        BlockState[] kostenZiele = ziele.clone();
        for (int i = 0; i < ziele.length; i++) {
            if (!setzen[i] || Abgleich.bedarf(ziele[i]).art() != Art.TEIL) {
                continue;
            }
            Optional<Abgleich.Haelfte> haelfte = Abgleich.andereHaelfte(ziele[i], BlockPos.of(b.positionen[i]));
            if (haelfte.isEmpty()) {
                setzen[i] = false; // Gegenstück unbekannt: nicht setzen
                continue;
            }
            int j = index.get(haelfte.get().pos().asLong());
            // Zustand der anderen Hälfte nach dem Bau: außerhalb der Baustelle aus der Welt,
            // sonst das Ziel, wenn sie gesetzt wird, oder was dort steht.
            BlockState danach = j < 0 ? welt.apply(haelfte.get().pos()) : setzen[j] ? ziele[j] : ist[j];
            // A null state (unloaded chunk) is treated like a matching half, so the part still
            // counts as planned.
            if (danach == null || Abgleich.istHaelfte(haelfte.get(), danach)) {
                continue;
            }
            if (Abgleich.bedarf(haelfte.get().zustand()).art() == Art.KOSTET) {
                // The part is charged at the price of its other half; setzen stays true, so it is
                // still built.
                kostenZiele[i] = haelfte.get().zustand();
            } else {
                setzen[i] = false;
            }
        }
        return kostenZiele;
    }

    /** Reicht der Vorrat des Spielers für alle Posten? */
    private static boolean deckt(ServerPlayer spieler, Materialliste kosten) {
        for (Map.Entry<String, Integer> posten : kosten.posten().entrySet()) {
            if (anzahl(spieler, item(posten.getKey())) < posten.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** Schlichte Stapel dieses Items im Inventar ohne Ausrüstung. */
    private static int anzahl(ServerPlayer spieler, Item item) {
        int summe = 0;
        for (ItemStack stapel : spieler.getInventory().getNonEquipmentItems()) {
            if (stapel.is(item) && schlicht(stapel)) {
                summe += stapel.getCount();
            }
        }
        return summe;
    }

    /** Nimmt die Posten aus schlichten Stapeln; vorher mit deckt geprüft. */
    private static void nimm(ServerPlayer spieler, Materialliste kosten) {
        for (Map.Entry<String, Integer> posten : kosten.posten().entrySet()) {
            Item item = item(posten.getKey());
            int rest = posten.getValue();
            for (ItemStack stapel : spieler.getInventory().getNonEquipmentItems()) {
                // rest > 0 is checked first, so once the amount is covered the remaining stacks
                // are left alone; stacks with changed components are never taken, just as deckt
                // never counted them.
                if (rest > 0 && stapel.is(item) && schlicht(stapel)) {
                    int ab = Math.min(rest, stapel.getCount());
                    stapel.shrink(ab);
                    rest -= ab;
                }
            }
        }
        spieler.getInventory().setChanged();
    }

    /** Nur Stapel ohne geänderte Komponenten zählen als Material. */
    public static boolean schlicht(ItemStack stapel) {
        return stapel.getComponentsPatch().isEmpty();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    /** Der Sofortbau ist durch: Baustelle wieder freigeben und die Änderung melden. */
    static void sofortFertig(ServerLevel level, UUID id) {
        Baustellen.von(level).finde(id).ifPresent(b -> {
            b.wirdGebaut = false;
            geaendert(level, b);
        });
    }

    /** Nur eigene Baustellen lassen sich aufgeben, außer mit Gamemaster-Recht. */
    public static Optional<Component> aufgeben(ServerPlayer spieler, UUID id) {
        Optional<Fund> gefunden = finde(spieler.level().getServer(), id);
        if (gefunden.isEmpty()) {
            return meldung("chat.baumeister.baustelle_weg", "Diese Baustelle gibt es nicht mehr.");
        }
        Baustelle b = gefunden.get().baustelle();
        if (!b.besitzer.equals(spieler.getUUID())
                && !Commands.LEVEL_GAMEMASTERS.check(spieler.permissions())) {
            return meldung("chat.baumeister.nicht_deine", "Das ist nicht deine Baustelle.");
        }
        entferne(gefunden.get().level(), b);
        spieler.sendSystemMessage(Component.translatableWithFallback(
                "chat.baumeister.aufgegeben", "Baustelle aufgegeben: %s", nameVon(b)));
        return Optional.empty();
    }

    /** Anzeigename der Baustelle; der Name dient zugleich als Übersetzungsschlüssel. */
    static Component nameVon(Baustelle b) {
        // The name is used both as the key and as the fallback, so a name without a translation is
        // shown as it is.
        return Component.translatableWithFallback(b.name, b.name);
    }

    /**
     * Meldet eine Änderung: die Übersicht geht sofort raus oder, falls die letzte zu
     * kurz her ist, im Tick nach Ablauf von SYNC_ABSTAND.
     */
    static void geaendert(ServerLevel level, Baustelle baustelle) {
        MinecraftServer server = level.getServer();
        // letzteUebersicht starts at Integer.MIN_VALUE / 2 so this difference is large and positive
        // at first without overflowing, and the first change is sent at once.
        if (server.getTickCount() - letzteUebersicht >= SYNC_ABSTAND) {
            sendeUebersicht(server);
        } else {
            uebersichtAusstehend = true;
        }
    }

    /** Setzt alle statischen Zustände zurück. */
    public static void leeren() {
        letzteUebersicht = Integer.MIN_VALUE / 2;
        uebersichtAusstehend = false;
        GEWARNT.clear();
        LETZTE_DETAILS.clear();
        LETZTE_SOFORT.clear();
        LETZTE_ANLAGE.clear();
        ANFRAGEN.clear();
        LETZTE_KOSTEN.clear();
    }

    /** Schickt allen Spielern das ganze Archiv. */
    public static void sendeArchiv(MinecraftServer server) {
        // Zu große Pläne dürfen danach erneut gemeldet werden.
        GEWARNT.clear();
        for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
            sendeArchiv(spieler);
        }
    }

    public static void sendeArchiv(ServerPlayer spieler) {
        if (!ServerPlayNetworking.canSend(spieler, ArchivPayload.TYPE)) {
            return;
        }
        List<Bauplan> paket = new ArrayList<>();
        long zellen = 0;
        boolean erstes = true;
        for (Bauplan plan : Archiv.get().alle()) {
            long groesse = plan.volumen();
            // Zu große Pläne gehen nicht an die Clients; gewarnt wird je Plan einmal.
            if (groesse > ARCHIV_MAX_ZELLEN) {
                if (GEWARNT.add(plan.id())) {
                    Baumeister.LOGGER.warn("Bauplan {} hat {} Rasterzellen und wird nicht an die "
                                    + "Clients übertragen (Grenze {})",
                            plan.id(), groesse, ARCHIV_MAX_ZELLEN);
                }
                continue;
            }
            // A plan never gets split: a packet is closed before a plan that would push it over
            // 500,000 cells, unless the packet is empty, so a single plan of up to 4,000,000 cells
            // travels in its own packet.
            if (!paket.isEmpty() && zellen + groesse > ARCHIV_PAKET_ZELLEN) {
                ServerPlayNetworking.send(spieler, new ArchivPayload(erstes, paket));
                erstes = false;
                paket = new ArrayList<>();
                zellen = 0;
            }
            paket.add(plan);
            zellen += groesse;
        }
        // Mindestens ein Paket, damit der Client auch ein leeres Archiv erhält.
        if (!paket.isEmpty() || erstes) {
            ServerPlayNetworking.send(spieler, new ArchivPayload(erstes, paket));
        }
    }

    /** Einem Neuankömmling alles auf einmal: Archiv, Übersicht, Blöcke der Baustellen. */
    public static void sendeAnNeuen(ServerPlayer spieler) {
        sendeArchiv(spieler);
        MinecraftServer server = spieler.level().getServer();
        sendeAn(List.of(spieler), uebersicht(server));
        for (ServerLevel level : server.getAllLevels()) {
            for (Baustelle b : Baustellen.von(level).alle()) {
                sendeBloecke(List.of(spieler), b);
            }
        }
    }

    public static void sendeUebersicht(MinecraftServer server) {
        letzteUebersicht = server.getTickCount();
        uebersichtAusstehend = false;
        sendeAn(server.getPlayerList().getPlayers(), uebersicht(server));
    }

    private static BaustellenPayload uebersicht(MinecraftServer server) {
        List<Baustelleninfo> infos = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Baustelle b : Baustellen.von(level).alle()) {
                infos.add(new Baustelleninfo(b.id, b.besitzer, b.besitzerName, b.name,
                        level.dimension(), b.ursprung, b.umriss(), b.erledigt, b.gesamt,
                        b.wirdGebaut));
            }
        }
        return new BaustellenPayload(infos);
    }

    /** Schickt die Blöcke der Baustelle in Teilen zu je 32768 Stellen. */
    private static void sendeBloecke(List<ServerPlayer> empfaenger, Baustelle b) {
        int gesamt = b.positionen.length;
        // Ceiling division with at least one part: 70,000 positions give 3 parts (32768, 32768,
        // 4464), and 0 positions give one empty part, so the client always gets a packet.
        int teile = Math.max(1, (gesamt + BaustelleBloeckePayload.MAX_POSITIONEN - 1)
                / BaustelleBloeckePayload.MAX_POSITIONEN);
        for (int teil = 0; teil < teile; teil++) {
            int von = teil * BaustelleBloeckePayload.MAX_POSITIONEN;
            int bis = Math.min(gesamt, von + BaustelleBloeckePayload.MAX_POSITIONEN);
            sendeAn(empfaenger, new BaustelleBloeckePayload(b.id, teil, teile, b.palette,
                    Arrays.copyOfRange(b.positionen, von, bis),
                    Arrays.copyOfRange(b.eintraege, von, bis)));
        }
    }

    /** Schickt an alle Empfänger, die den Paketkanal tragen. */
    private static void sendeAn(List<ServerPlayer> empfaenger, CustomPacketPayload payload) {
        for (ServerPlayer spieler : empfaenger) {
            // Players without the mod's channel are skipped silently instead of being sent a
            // packet they do not know.
            if (ServerPlayNetworking.canSend(spieler, payload.type())) {
                ServerPlayNetworking.send(spieler, payload);
            }
        }
    }

    private static Optional<Component> meldung(String schluessel, String text, Object... argumente) {
        return Optional.of(Component.translatableWithFallback(schluessel, text, argumente));
    }
}
