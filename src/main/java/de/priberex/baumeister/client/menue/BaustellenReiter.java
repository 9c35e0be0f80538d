/*
 * Runs the construction-site tab: the site list on the left and the details and two buttons of the
 * selected site on the right. layout creates the widgets. Every tick, tick asks the server for the
 * material details of the selection and calls aktualisiere, which rebuilds the list only when its
 * content changes, keeps a selection and enables or disables the buttons. zeichne draws the
 * right-hand panel. The selection in gewaehlt is shared by waehle, the list's setSelected and a
 * row's mouseClicked. Before layout has run, aktualisiere and zeichne do nothing because the
 * widgets are still null.
 */
package de.priberex.baumeister.client.menue;

import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.netz.BaustelleAktionPayload;
import de.priberex.baumeister.netz.Baustelleninfo;
import de.priberex.baumeister.survival.Materialliste;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Der Baustellen-Reiter: links die Liste der Baustellen, rechts Details und
 * Knoepfe der Auswahl. Liste und Material kommen vom Server
 * ({@link ClientBaustellen}); diese Klasse zeichnet nur, fragt nach und
 * schickt die Knoepfe.
 */
public final class BaustellenReiter {

    /** Abstand in Ticks zwischen zwei Nachfragen, wenn das Detail schon da ist. */
    private static final int AUFFRISCHEN = 20;
    /** Abstand in Ticks zwischen zwei Nachfragen, solange das Detail fehlt. */
    private static final int WIEDERHOLEN = 10;

    /**
     * Item height of the list rows in pixels, handed to the ObjectSelectionList constructor.
     */
    private static final int ZEILE = 14;
    private static final int KNOPF_HOEHE = 20;

    private static final int TEXT_HELL = 0xFFFFFFFF;
    private static final int TEXT_GRAU = 0xFFA0A0A0;
    private static final int TEXT_ROT = 0xFFFF5555;
    private static final int TEXT_GELB = 0xFFFFD27F;
    /**
     * Vertical step in pixels between the single lines of the detail panel.
     */
    private static final int UEBERSCHRIFT = 11;

    /**
     * Cleared by aktualisiere once the id no longer appears in ClientBaustellen.alle(); it is then
     * replaced by the nearest visible site.
     */
    private @Nullable UUID gewaehlt;
    /**
     * Reset to 0 by frageDetails; tick compares it against AUFFRISCHEN or WIEDERHOLEN.
     */
    private int ticksSeitAnfrage;
    /** Was die Liste zuletzt anzeigt — nur bei Abweichung wird sie neu gebaut. */
    private List<String> listenStand = List.of();

    /**
     * Taken from the running client so the fields are usable before layout; layout overwrites
     * both.
     */
    private Minecraft mc = Minecraft.getInstance();
    private Font font = mc.font;

    private @Nullable Liste liste;
    private @Nullable Button sofortKnopf;
    private @Nullable Button aufgebenKnopf;

    /**
     * rechtsX to rechtsX1 is the horizontal span of the detail panel.
     */
    private int rechtsX;
    private int rechtsX1;
    private int oben;
    /**
     * Lower edge of the clipped panel content, two pixels above grundY.
     */
    private int inhaltUnten;
    /**
     * Y of the red reason line, between the panel content and the upper button.
     */
    private int grundY;

    /**
     * Builds new widgets on each call and returns them for the screen to add. For example, with
     * knopfY 200 and a font line height of 9, the instant button sits at y 178, grundY becomes 200
     * - 20 - 2 - 9 - 2 = 167 and inhaltUnten becomes 165.
     */
    List<AbstractWidget> layout(
            Minecraft neuMc, Font neueSchrift,
            int listeX, int listeY, int listeBreite, int listeHoehe,
            int neuRechtsX, int rechtsBreite, int neuOben, int knopfY) {
        this.mc = neuMc;
        this.font = neueSchrift;

        liste = new Liste(listeX, listeY, listeBreite, listeHoehe);
        // The list starts hidden; it is shown only through setSichtbar.
        liste.visible = false;

        sofortKnopf = Button.builder(
                Component.translatableWithFallback("menue.baumeister.sofort", "Sofort fertig bauen"),
                b -> sofortGedrueckt()
        ).bounds(neuRechtsX, knopfY - KNOPF_HOEHE - 2, rechtsBreite, KNOPF_HOEHE).build();

        aufgebenKnopf = Button.builder(
                Component.translatableWithFallback("menue.baumeister.aufgeben", "Baustelle aufgeben"),
                b -> aufgebenGedrueckt()
        ).bounds(neuRechtsX, knopfY, rechtsBreite, KNOPF_HOEHE).build();

        rechtsX = neuRechtsX;
        rechtsX1 = neuRechtsX + rechtsBreite;
        oben = neuOben;
        grundY = knopfY - KNOPF_HOEHE - 2 - font.lineHeight - 2;
        inhaltUnten = grundY - 2;
        // The new list is empty, so the cached state is reset. Otherwise an unchanged state would
        // skip zeige and the list would stay empty.
        listenStand = List.of();

        return List.of(liste, sofortKnopf, aufgebenKnopf);
    }

    void setSichtbar(boolean sichtbar) {
        // The old visibility is read before it changes, so the refresh below runs only on the
        // change from hidden to shown.
        boolean warSichtbar = liste != null && liste.visible;
        if (liste != null) {
            liste.visible = sichtbar;
            // The buttons only change visibility here; their active state is set by aktualisiere.
            liste.active = sichtbar;
        }
        if (sofortKnopf != null) {
            sofortKnopf.visible = sichtbar;
        }
        if (aufgebenKnopf != null) {
            aufgebenKnopf.visible = sichtbar;
        }
        if (sichtbar && !warSichtbar) {
            UUID vorher = gewaehlt;
            // If nothing was selected, aktualisiere can pick the nearest site through waehle, and
            // waehle already asks for details itself.
            aktualisiere();
            // Blieb die Auswahl dieselbe, hat waehle() nicht nachgefragt;
            // ihr Material wird trotzdem aufgefrischt.
            if (gewaehlt != null && gewaehlt.equals(vorher)) {
                frageDetails(gewaehlt);
            }
        }
    }

    // ===== Auswahl ==========================================================

    public void waehle(UUID id) {
        // Choosing the same site again does nothing: no forgetting and no request.
        if (id.equals(gewaehlt)) {
            return;
        }
        gewaehlt = id;
        // Alte Details dieser Baustelle verwerfen, bevor neu gefragt wird.
        ClientBaustellen.vergissDetails(id);
        frageDetails(id);
        if (liste != null) {
            // markiere sets the list selection without calling waehle again.
            liste.markiere(id);
        }
        // If the id is missing from ClientBaustellen.alle(), aktualisiere clears it and selects
        // the first visible site. That site comes from alle(), so the nested waehle keeps it and
        // the recursion stops there.
        aktualisiere();
    }

    /** Die Baustellen, die in der Liste stehen, in Anzeige-Reihenfolge. */
    public List<UUID> sichtbareIds() {
        // Same order as the list rows, nearest first; empty before layout.
        return liste == null ? List.of() : liste.children().stream().map(z -> z.info.id()).toList();
    }

    public Optional<UUID> gewaehlt() {
        return Optional.ofNullable(gewaehlt);
    }

    // ===== Die Knoepfe ======================================================

    public boolean sofortAktiv() {
        return sofortMoeglich();
    }

    public void sofortGedrueckt() {
        // The conditions are checked again on the click, because the button's active state is only
        // refreshed on the next aktualisiere.
        if (gewaehlt != null && sofortAktiv()) {
            sende(gewaehlt, BaustelleAktionPayload.Aktion.SOFORT);
        }
    }

    public boolean aufgebenAktiv() {
        Baustelleninfo info = gewaehlteInfo();
        // The owner or a player at gamemaster permission level may give up a site; without a
        // player or without the site in the list, false.
        return info != null && mc.player != null
                && (info.besitzer().equals(mc.player.getUUID())
                        || Commands.LEVEL_GAMEMASTERS.check(mc.player.permissions()));
    }

    public void aufgebenGedrueckt() {
        if (gewaehlt != null && aufgebenAktiv()) {
            sende(gewaehlt, BaustelleAktionPayload.Aktion.AUFGEBEN);
        }
    }

    // ===== Die Uhr ==========================================================

    void tick() {
        UUID id = gewaehlt;
        // With details present the request repeats every 20 ticks, without them every 10. With no
        // selection the counter is not incremented, because && short-circuits.
        int abstand = id != null && ClientBaustellen.details(id).isPresent() ? AUFFRISCHEN : WIEDERHOLEN;
        if (id != null && ++ticksSeitAnfrage >= abstand) {
            frageDetails(id);
        }
        // Runs every tick, so list, selection and buttons follow the server data without a click.
        aktualisiere();
    }

    private void frageDetails(UUID id) {
        ticksSeitAnfrage = 0;
        sende(id, BaustelleAktionPayload.Aktion.DETAILS);
    }

    private static void sende(UUID id, BaustelleAktionPayload.Aktion aktion) {
        // When the channel cannot be sent on, the action is dropped without any error.
        if (ClientPlayNetworking.canSend(BaustelleAktionPayload.TYPE)) {
            ClientPlayNetworking.send(new BaustelleAktionPayload(id, aktion));
        }
    }

    // ===== Die gewaehlte Baustelle ==========================================

    private @Nullable Baustelleninfo gewaehlteInfo() {
        // Linear search through the server list. Null when nothing is selected or the selected
        // site has disappeared from the list.
        UUID id = gewaehlt;
        if (id == null) {
            return null;
        }
        for (Baustelleninfo info : ClientBaustellen.alle()) {
            if (info.id().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Quadratischer Abstand zur Mitte des Ursprungsblocks; unendlich ohne
     * Spieler oder in einer anderen Dimension.
     */
    private double abstandQuadrat(Baustelleninfo info) {
        var spieler = mc.player;
        // Infinity puts the site out of range and sorts it last.
        if (spieler == null || mc.level == null || !mc.level.dimension().equals(info.dimension())) {
            return Double.POSITIVE_INFINITY;
        }
        // Measured from the player's position to the center of the origin block.
        return info.ursprung().distToCenterSqr(spieler.position());
    }

    /**
     * Was in der Liste steht: eigene Baustellen immer, fremde nur in der Naehe
     * (128 Bloecke).
     */
    private static final double REICHWEITE = 128;
    /**
     * Squared (16384) so it can be compared with squared distances without a square root.
     */
    private static final double REICHWEITE_QUADRAT = REICHWEITE * REICHWEITE;

    private static boolean inReichweite(double abstandQuadrat) {
        return abstandQuadrat <= REICHWEITE_QUADRAT;
    }

    private List<Baustelleninfo> sichtbareBaustellen() {
        List<Baustelleninfo> treffer = new ArrayList<>();
        // Without a player, ich is null and no owner matches. The infinite distance also fails the
        // range check, so the list stays empty.
        UUID ich = mc.player == null ? null : mc.player.getUUID();
        for (Baustelleninfo info : ClientBaustellen.alle()) {
            if (info.besitzer().equals(ich) || inReichweite(abstandQuadrat(info))) {
                treffer.add(info);
            }
        }
        // Die naechsten zuerst.
        treffer.sort(Comparator.comparingDouble(this::abstandQuadrat));
        return treffer;
    }

    // ===== Anzeige und Moeglichkeiten =======================================

    /** Fortschritt in Prozent; eine Baustelle ohne Bloecke gilt als fertig. */
    private static int prozent(Baustelleninfo info) {
        // Multiplying as a long avoids int overflow on large block counts. Example: 37 of 120
        // gives 3700 / 120 = 30, rounded down.
        return info.gesamt() == 0 ? 100 : (int) (info.erledigt() * 100L / info.gesamt());
    }

    /** Der Name, als Uebersetzungsschluessel mit sich selbst als Rueckfall. */
    private static Component anzeigeName(Baustelleninfo info) {
        return Component.translatableWithFallback(info.name(), info.name());
    }

    private void aktualisiere() {
        if (liste == null || sofortKnopf == null || aufgebenKnopf == null) {
            return;
        }

        // Each site is summarized as "id:percent". The list is rebuilt only when membership, order
        // or a percentage changes, not on every tick.
        List<Baustelleninfo> info = sichtbareBaustellen();
        List<String> stand = new ArrayList<>();
        for (Baustelleninfo i : info) {
            stand.add(i.id() + ":" + prozent(i));
        }
        if (!stand.equals(listenStand)) {
            listenStand = stand;
            liste.zeige(info);
        }

        // A selection stays as long as the site exists on the server, even if it has dropped out
        // of the visible list.
        if (gewaehlt != null && gewaehlteInfo() == null) {
            gewaehlt = null;
        }
        // Ohne Auswahl wird die naechste sichtbare Baustelle gewaehlt.
        if (gewaehlt == null && !info.isEmpty()) {
            // waehle ends with its own aktualisiere, which does the marking and button updates, so
            // this call returns right away.
            waehle(info.get(0).id());
            return;
        }
        // With gewaehlt null this clears the list highlight.
        liste.markiere(gewaehlt);
        sofortKnopf.active = sofortAktiv();
        aufgebenKnopf.active = aufgebenAktiv();
    }

    private boolean sofortMoeglich() {
        Baustelleninfo info = gewaehlteInfo();
        if (info == null || mc.player == null) {
            return false;
        }
        // Nur eine Baustelle, die gerade nicht gebaut wird und in Reichweite liegt.
        if (info.wirdGebaut() || !inReichweite(abstandQuadrat(info))) {
            return false;
        }
        Optional<Materialliste> details = ClientBaustellen.details(info.id());
        // Blocks that must first be removed by hand forbid instant building.
        if (details.isEmpty() || details.get().gesperrt() != 0) {
            return false;
        }
        // Creative skips the material check; otherwise the inventory must cover every entry.
        return mc.player.isCreative() || deckt(mc.player, details.get());
    }

    private static boolean deckt(LocalPlayer spieler, Materialliste fehlt) {
        for (Map.Entry<String, Integer> posten : fehlt.posten().entrySet()) {
            // Counts the non-equipment inventory stacks through MaterialAnzeige.vorhanden. One
            // missing entry gives false; an empty list gives true.
            if (MaterialAnzeige.vorhanden(spieler, posten.getKey()) < posten.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the text shown in red under the panel. It is empty when there is no player or no
     * site, while the details are still missing, or when instant building is possible. Range is
     * checked before "being built", so a distant site that is being built reports the distance.
     */
    private Optional<Component> sofortGrund() {
        Baustelleninfo info = gewaehlteInfo();
        if (info == null || mc.player == null) {
            return Optional.empty();
        }
        // Dieselben Urteile wie sofortMoeglich() — nur ausgesprochen.
        if (!inReichweite(abstandQuadrat(info))) {
            return Optional.of(Component.translatableWithFallback(
                    "menue.baumeister.zu_weit", "Zu weit weg (h\u00f6chstens 128 Bl\u00f6cke)"));
        }
        Optional<Materialliste> details = ClientBaustellen.details(info.id());
        if (info.wirdGebaut()) {
            return Optional.of(Component.translatableWithFallback(
                    "chat.baumeister.sofort_laeuft", "Die Baustelle wird gerade gebaut."));
        }
        if (details.isEmpty()) {
            return Optional.empty(); // die Details stehen noch aus
        }
        if (details.get().gesperrt() > 0) {
            return Optional.of(Component.translatableWithFallback(
                    "menue.baumeister.gesperrt",
                    "Erst von Hand abbauen: %s Bl\u00f6cke", details.get().gesperrt()));
        }
        if (!mc.player.isCreative() && !deckt(mc.player, details.get())) {
            return Optional.of(Component.translatableWithFallback(
                    "menue.baumeister.fehlt_material", "Es fehlt noch Material."));
        }
        return Optional.empty();
    }

    // ===== Zeichnen =========================================================

    void zeichne(GuiGraphicsExtractor g) {
        // Nothing is drawn before layout.
        if (liste == null) {
            return;
        }
        // The hint is drawn over the empty list area.
        if (liste.children().isEmpty()) {
            g.textWithWordWrap(font, Component.translatableWithFallback("menue.baumeister.keine_baustellen",
                    "Keine Baustellen. W\u00e4hle ein Geb\u00e4ude und setze eine Baustelle."),
                    liste.getX() + 6, liste.getY() + 6, liste.getWidth() - 12, TEXT_GRAU);
        }

        Baustelleninfo info = gewaehlteInfo();
        if (info == null) {
            return;
        }

        int breite = rechtsX1 - rechtsX;
        // Clips the panel text to the area above grundY, so a long material list cannot run into
        // the reason line or the buttons.
        g.enableScissor(rechtsX, oben, rechtsX1, inhaltUnten);
        int y = oben;

        g.text(font, font.plainSubstrByWidth(anzeigeName(info).getString(), breite), rechtsX, y, TEXT_HELL);
        y += UEBERSCHRIFT;

        BlockPos o = info.ursprung();
        Component ort = Component.translatableWithFallback("menue.baumeister.baustelle_ort",
                "%s, %s, %s \u00b7 von %s",
                o.getX(), o.getY(), o.getZ(), info.besitzerName());
        g.text(font, font.plainSubstrByWidth(ort.getString(), breite), rechtsX, y, TEXT_GRAU);
        y += UEBERSCHRIFT;

        Optional<Materialliste> details = ClientBaustellen.details(info.id());
        // The yellow hint appears only when details exist and ClientBaustellen reports them as
        // incomplete.
        if (details.isPresent() && ClientBaustellen.detailsUnvollstaendig(info.id())) {
            Component hinweis = Component.translatableWithFallback(
                    "menue.baumeister.details_unvollstaendig", "Nur geladene Bereiche gez\u00e4hlt");
            g.text(font, font.plainSubstrByWidth(hinweis.getString(), breite), rechtsX, y, TEXT_GELB);
            y += UEBERSCHRIFT;
        }

        g.text(font, Component.translatableWithFallback("menue.baumeister.fehlt_noch", "Fehlt noch:"),
                rechtsX, y, TEXT_GRAU);
        y += UEBERSCHRIFT;

        if (details.isEmpty()) {
            g.text(font, Component.translatableWithFallback("menue.baumeister.laedt", "Wird berechnet \u2026"),
                    rechtsX, y, TEXT_GRAU);
        } else if (mc.player != null && inhaltUnten - y >= MaterialAnzeige.ZEILE) {
            // So viele Zeilen, wie passen, bevor die Knoepfe unten beginnen. Den
            // Rest fasst "\u2026 +N" zusammen.
            Materialliste m = details.get();
            // zusatz counts the hint lines MaterialAnzeige adds after the entries, so they fit as
            // well. Example: 100 pixels of space gives 100 / 12 = 8 lines; with skipped and locked
            // blocks, 6 remain for entries. At least 1 always remains.
            int zusatz = (m.ausgelassen() > 0 ? 1 : 0) + (m.abbauen() > 0 ? 1 : 0)
                    + (m.gesperrt() > 0 ? 1 : 0);
            int maxZeilen = Math.max(1, (inhaltUnten - y) / MaterialAnzeige.ZEILE - zusatz);
            MaterialAnzeige.zeichne(g, font, rechtsX, y, breite, maxZeilen, m, mc.player);
        }

        g.disableScissor();

        // Drawn after the scissor is turned off, at grundY below inhaltUnten, so it is not
        // clipped.
        sofortGrund().ifPresent(grund -> g.text(font,
                font.plainSubstrByWidth(grund.getString(), breite), rechtsX, grundY, TEXT_ROT));
    }

    // ===== Liste und Eintraege ==============================================

    private final class Liste extends ObjectSelectionList<Zeile> {

        /** Gesetzt, waehrend markiere() auswaehlt — dann wird waehle() nicht ausgeloest. */
        private boolean markiert;

        Liste(int x, int y, int breite, int hoehe) {
            // Passes height, top edge and row height; the x position follows separately through
            // setX.
            super(mc, breite, hoehe, y, ZEILE);
            setX(x);
            // Eintraege beginnen oben statt mittig.
            this.centerListVertically = false;
        }

        void zeige(List<Baustelleninfo> inhalt) {
            List<Zeile> zeilen = new ArrayList<>();
            for (Baustelleninfo info : inhalt) {
                zeilen.add(new Zeile(info));
            }
            // Called only from aktualisiere, which then restores the highlight through markiere,
            // either directly or through waehle.
            this.replaceEntries(zeilen);
            this.refreshScrollAmount();
        }

        /**
         * An id of null or one not in the list leaves treffer null and clears the selection.
         */
        void markiere(@Nullable UUID id) {
            Zeile treffer = null;
            for (Zeile zeile : children()) {
                if (zeile.info.id().equals(id)) {
                    treffer = zeile;
                }
            }
            markiert = true;
            // try/finally resets the flag even when setSelected throws, so later user selections
            // still reach waehle.
            try {
                setSelected(treffer);
            } finally {
                markiert = false;
            }
        }

        @Override
        public void setSelected(@Nullable Zeile zeile) {
            Zeile vorher = getSelected();
            super.setSelected(zeile);
            // Only selections not made by markiere reach waehle, and only when a different row is
            // chosen.
            if (!markiert && zeile != null && zeile != vorher) {
                waehle(zeile.info.id());
            }
        }

        @Override
        public int getRowWidth() {
            // Leaves 12 pixels: 3 on the left from getRowLeft, the rest toward the scroll bar six
            // pixels from the right edge.
            return getWidth() - 12;
        }

        @Override
        public int getRowLeft() {
            return getX() + 3;
        }

        @Override
        protected int scrollBarX() {
            return getRight() - 6;
        }
    }

    private final class Zeile extends ObjectSelectionList.Entry<Zeile> {

        private final Baustelleninfo info;

        Zeile(Baustelleninfo info) {
            this.info = info;
        }

        private Component text() {
            return Component.translatableWithFallback("menue.baumeister.baustelle_zeile",
                    "%s \u00b7 %s %%", anzeigeName(info), prozent(info));
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                boolean hovered, float a) {
            // Cut to the content width minus 4 and drawn 2 pixels in, so the text keeps a small
            // margin on both sides.
            String text = font.plainSubstrByWidth(text().getString(), getContentWidth() - 4);
            graphics.text(font, text, getContentX() + 2, getContentYMiddle() - 4,
                    hovered ? 0xFFFFFFA0 : TEXT_HELL);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Selects directly and returns true so the click counts as handled; waehle then
            // highlights the row through markiere.
            waehle(info.id());
            return true;
        }

        @Override
        public Component getNarration() {
            // Reads the same line as shown, wrapped in the generic selection narration.
            return Component.translatable("narrator.select", text());
        }
    }
}
