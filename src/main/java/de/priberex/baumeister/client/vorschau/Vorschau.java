package de.priberex.baumeister.client.vorschau;

import de.priberex.baumeister.bauen.Bauer;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.netz.KostenAnfragePayload;
import de.priberex.baumeister.netz.PlatzierenPayload;
import de.priberex.baumeister.stil.Stil;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Der Zustand der Platzierungsvorschau für einen Bauplan oder eine Bodenform: Ziel, Drehung, Höhenversatz und die Kostenabfrage im
 * Überlebensmodus. Sichtbar wird er in {@link VorschauHud}.
 */
public final class Vorschau {

    /** Wie weit der Spieler blickend platzieren darf. */
    private static final double REICHWEITE = 64.0;

    /** So viele Ticks muss ein neuer Wunsch unverändert bleiben, bevor die Kosten erstmals angefragt werden. */
    private static final int KOSTEN_RUHE = 5;
    /** Bleibt die Antwort aus, kommt die Anfrage erst nach zwei Sekunden wieder. */
    private static final int KOSTEN_WARTEZEIT = 40;

    private static @Nullable Bauplan plan;
    private static @Nullable Gelaendeform form;
    private static int formBreite, formHoehe;
    private static Stil stil = Stil.AUTO;
    /** Der Stil, der sich an diesem Ziel ergibt — schon vor der Platzierung ablesbar. */
    private static Stil aufgeloesterStil = Stil.EBENE;
    private static int viertel;
    private static int hoehenversatz;
    private static @Nullable BlockPos ziel;

    private static boolean benutzenGesperrt, escGesperrt;

    /** Der zuletzt am Server gefragte Wunsch und seine Nummer. */
    private static @Nullable PlatzierenPayload kostenWunsch;
    /**
     * Pairs an answer with its request; it is renewed whenever the wish changes or is dropped.
     */
    private static int kostenNummer;
    /**
     * Counts only the ticks in which a wish exists; the rest and wait times below are measured in
     * these ticks.
     */
    private static int kostenTick, kostenGeaendert;
    /** Tick der letzten Anfrage zu diesem Wunsch, -1 solange noch keine gesendet wurde. */
    private static int kostenGesendet = -1;

    private Vorschau() {}

    // --- Annehmen und Verlassen ----------------------------------------------------------------------

    /** Nimmt den Plan in die Hand. */
    public static void starte(Bauplan bauplan, Stil gewuenscht) {
        zuruecksetzen();
        plan = bauplan;
        // A null style counts as AUTO, so the state never holds null here.
        stil = gewuenscht == null ? Stil.AUTO : gewuenscht;
        aktualisiereZiel();
    }

    /** Nimmt die Bodenform mit den gegebenen Abmessungen in die Hand. */
    public static void starteForm(Gelaendeform gelaendeform, int breite, int hoehe) {
        zuruecksetzen();
        form = gelaendeform;
        formBreite = breite;
        formHoehe = hoehe;
        aktualisiereZiel();
    }

    private static void zuruecksetzen() {
        plan = null;
        form = null;
        stil = Stil.AUTO;
        viertel = 0;
        hoehenversatz = 0;
        ziel = null;
        // Runs last, so a still-pending cost request is cancelled together with the old plan or
        // form.
        vergissKosten();
    }

    /** Verwirft den gefragten Wunsch; eine neue Nummer macht spät eintreffende Antworten ungültig. */
    private static void vergissKosten() {
        // A new number is only drawn when there was a wish, so repeated resets do not keep
        // renewing it.
        if (kostenWunsch != null) {
            kostenWunsch = null;
            ClientBaustellen.neueKostenNummer();
        }
    }

    // --- Kosten im Überlebensmodus --------------------------------------------------------------------

    public static boolean survival() {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode != null && mc.gameMode.getPlayerMode() == GameType.SURVIVAL;
    }

    /**
     * Fragt die Kosten des aktuellen Wunsches gedrosselt beim Server an: erst wenn er eine Weile unverändert blieb, und erneut nur,
     * solange keine Antwort vorliegt.
     */
    public static void tickKosten() {
        // Outside survival or without a target there is nothing to ask; the pending wish is
        // dropped at once.
        PlatzierenPayload wunsch = aktiv() && survival() ? wunsch() : null;
        if (wunsch == null) {
            vergissKosten();
            return;
        }

        kostenTick++;
        // Any change to the target, rotation or style counts as a new wish and restarts the rest
        // period without sending anything.
        if (!wunsch.equals(kostenWunsch)) {
            kostenWunsch = wunsch;
            kostenNummer = ClientBaustellen.neueKostenNummer();
            kostenGeaendert = kostenTick;
            kostenGesendet = -1;
            return;
        }
        if (ClientBaustellen.vorschauKosten().isPresent()) return; // schon beantwortet
        if (!ClientPlayNetworking.canSend(KostenAnfragePayload.TYPE)) return; // Server kennt den Kanal nicht

        // Example: with a rest of 5, a wish first seen at tick 10 is sent at tick 15 at the
        // earliest, and then repeated every 40 ticks until an answer arrives.
        boolean erstmals = kostenGesendet < 0 && kostenTick - kostenGeaendert >= KOSTEN_RUHE;
        boolean erneut = kostenGesendet >= 0 && kostenTick - kostenGesendet >= KOSTEN_WARTEZEIT;
        if (erstmals || erneut) {
            ClientPlayNetworking.send(new KostenAnfragePayload(kostenNummer, wunsch));
            kostenGesendet = kostenTick;
        }
    }

    /** Der Wunsch so, wie er auch beim Platzieren abgeschickt wird. */
    private static @Nullable PlatzierenPayload wunsch() {
        BlockPos ursprung = ziel;
        if (!aktiv() || ursprung == null) return null;
        // A form is always sent with rotation 0 and its dimensions; a plan is sent with its
        // rotation and zero dimensions.
        return form != null
            ? new PlatzierenPayload(form.id(), ursprung, 0, stil, formBreite, formHoehe)
            : new PlatzierenPayload(plan.id(), ursprung, viertel, stil, 0, 0);
    }

    public static boolean aktiv() {
        return plan != null || form != null;
    }

    /** Legt den Plan weg; nichts passiert. */
    public static void abbrechen() {
        zuruecksetzen();
    }

    public static void drehen(int richtung) {
        // floorMod keeps the value in the range 0 to 3 even when turning backwards, e.g. 0 + (-1)
        // gives 3.
        viertel = Math.floorMod(viertel + richtung, 4);
    }

    public static int viertel() {
        return viertel;
    }

    public static void hoehe(int delta) {
        hoehenversatz += delta;
        // Ohne neue Berechnung bliebe das Ziel auf der alten Höhe stehen.
        aktualisiereZiel();
    }

    public static Optional<BlockPos> ziel() {
        return Optional.ofNullable(ziel);
    }

    /** Schickt den Wunsch und legt den Plan weg. */
    public static boolean platzieren() {
        PlatzierenPayload wunsch = wunsch();
        // If the server does not know the channel, nothing is sent and the plan stays in the hand.
        if (wunsch == null || !ClientPlayNetworking.canSend(PlatzierenPayload.TYPE)) return false;
        ClientPlayNetworking.send(wunsch);
        abbrechen();
        // Die Benutzen-Taste ist noch gedrückt; bis zum Loslassen bleibt sie gesperrt.
        benutzenGesperrt = true;
        return true;
    }

    // --- Die Stelle, wohin das Losgelassene fiele ----------------------------------------------------

    /**
     * Sucht den angeblickten Block: ist er ersetzbar, liegt das Ziel in ihm, sonst darüber; dazu kommt der Höhenversatz.
     */
    public static void aktualisiereZiel() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer spieler = mc.player;
        if (!aktiv() || spieler == null || mc.level == null) {
            ziel = null;
            return;
        }

        Vec3 auge = spieler.getEyePosition();
        Vec3 ende = auge.add(spieler.getViewVector(1f).scale(REICHWEITE));
        BlockHitResult treffer = mc.level.clip(
            new ClipContext(auge, ende, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, spieler)
        );
        if (treffer.getType() != HitResult.Type.BLOCK) {
            ziel = null;
            return;
        }

        BlockPos getroffen = treffer.getBlockPos();
        // Replaceable blocks such as grass are filled directly; anything solid puts the base one
        // block higher.
        BlockPos boden = mc.level.getBlockState(getroffen).canBeReplaced() ? getroffen : getroffen.above();
        // A negative offset moves the target downwards.
        ziel = boden.above(hoehenversatz);
        // Only updated when there is a hit, so after a miss the last resolved style is kept.
        aufgeloesterStil = Bauer.stilFuer(mc.level, ziel, stil);
    }

    // --- Takt ----------------------------------------------------------------------------------------

    /**
     * Esc beendet die Vorschau. Solange die Taste danach gehalten wird, bleibt sie abgefangen.
     */
    public static boolean escAbfangen() {
        if (aktiv()) {
            abbrechen();
            escGesperrt = true;
        }
        // Still returns true after the preview has ended, as long as the key is held from the
        // earlier press.
        return escGesperrt;
    }

    /**
     * Sperrt während der Vorschau und nach dem Platzieren, bis die Taste losgelassen wurde.
     */
    public static boolean sperrtBenutzen() {
        return aktiv() || benutzenGesperrt;
    }

    /** Hebt die Sperren auf, sobald die jeweilige Taste losgelassen ist. */
    public static void pruefeSperre(boolean benutzenGehalten, boolean escGehalten) {
        if (!benutzenGehalten) benutzenGesperrt = false;
        if (!escGehalten) escGesperrt = false;
    }

    // --- VorschauHud ----------------------------------------------------------------------------------

    static @Nullable Bauplan plan() {
        return plan;
    }

    /** Die Bodenform, die gerade als Vorschau liegt — oder {@code null}. */
    static @Nullable Gelaendeform form() {
        return form;
    }

    static int formBreite() {
        return formBreite;
    }

    static int formHoehe() {
        return formHoehe;
    }

    /** Der Stil, der dort wäre — aus {@link #aktualisiereZiel()}. */
    static Stil aufgeloesterStil() {
        return aufgeloesterStil;
    }

}
