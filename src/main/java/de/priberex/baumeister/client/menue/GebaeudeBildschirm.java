/*
 * A client screen that lets the player browse buildings by category, search them, preview the
 * selected one as a turning 3D model and place it. The left column holds a searchable,
 * alphabetically sorted list. In the "natur" category it also lists every terrain form. The right
 * column holds the preview, a size line, the controls and, in survival, a material estimate. A
 * selection, whether from a click or from the public methods, goes through setzeAuswahl, which
 * adjusts the controls and builds a Wunsch in aktualisiereModell. Each frame, pruefeModell
 * collects the finished asynchronous geometry and starts the next build, and zeichneModell draws
 * it. The widget fields are null until init runs, and the public methods check for that, so they
 * can be called before the screen is shown.
 */
package de.priberex.baumeister.client.menue;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauen.Abgleich;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.client.ClientArchiv;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.client.vorschau.Vorschau;
import de.priberex.baumeister.client.vorschau.VorschauRenderer;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.stil.Stil;
import de.priberex.baumeister.survival.Materialliste;
import de.priberex.baumeister.survival.Schaetzung;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.jspecify.annotations.Nullable;

/** Bibliothek, Suche und Vorschau in einem Fenster. Wählen und rechts ansehen oder platzieren. */
public class GebaeudeBildschirm extends Screen {

    /**
     * Category id whose list also gets one entry for every terrain form, ahead of the blueprints
     * filed under it.
     */
    private static final String NATUR = "natur";
    private static final String EIGENE = "eigene";

    /**
     * Layout sizes in GUI pixels. ZEILE is the row height of the building list, and INFO_HOEHE
     * leaves room for two 11-pixel info lines under the preview.
     */
    private static final int RAND = 8;
    private static final int REITER_HOEHE = 24;
    private static final int ZEILE = 14;
    private static final int KNOPF_HOEHE = 20;
    private static final int INFO_HOEHE = 22;

    /** Grad Drehung pro Spieltick bei der automatischen Drehung. */
    private static final float GRAD_PRO_TICK = 1f;
    /** Grad pro Pixel, wenn die Vorschau mit der linken Maustaste gedreht wird. */
    private static final float GRAD_PRO_PIXEL = 0.8f;

    /**
     * Text colours as ARGB with full opacity.
     */
    private static final int TEXT_HELL = 0xFFFFFFFF;
    private static final int TEXT_GRAU = 0xFFA0A0A0;
    /** Anteil der Höhe, den im Survival die Materialliste bekommt. */
    private static final float MATERIAL_ANTEIL = 0.35f;
    /** Höhe der Überschrift über der Materialliste. */
    private static final int UEBERSCHRIFT = 11;

    /**
     * Category ids from the archive, in archive order. The constructor takes the first one, so the
     * list must not be empty.
     */
    private final List<String> kategorien;
    /**
     * The current category is kept across init, so a resize reopens the same tab.
     */
    private String kategorie;
    /**
     * Search text kept outside the EditBox, because init creates a new field each time.
     */
    private String suchtext = "";
    private @Nullable Eintrag auswahl;
    private Stil stil = Stil.AUTO;
    /**
     * Size of the selected terrain form. Only forms use it; setzeAuswahl sets defaults and the
     * sliders change it.
     */
    private int formBreite;
    private int formHoehe;
    /**
     * Size and source line shown under the preview, filled in by aktualisiereModell.
     */
    private Component masse = CommonComponents.EMPTY;

    private @Nullable TabNavigationBar reiterLeiste;
    private final List<KategorieReiter> reiter;
    /**
     * The third callback runs whenever a tab becomes current. It switches between
     * construction-site mode and library mode, refreshes the list for a category tab and updates
     * which controls are visible. The tabs own no widgets, so the add and remove callbacks do
     * nothing.
     */
    private final TabManager reiterVerwalter = new TabManager(w -> {}, w -> {}, tab -> {
        baustellenModus = tab instanceof BaustellenTab;
        if (tab instanceof KategorieReiter k) zeigeKategorie(k.kategorie);
        zeigeSteuerung();
    }, tab -> {
    });
    private @Nullable EditBox suchfeld;
    private @Nullable BauListe liste;
    private @Nullable CycleButton<Stil> stilKnopf;
    private @Nullable Regler breiteRegler;
    private @Nullable Regler hoeheRegler;
    private @Nullable Button platzierenKnopf;

    /**
     * Kept for the lifetime of the screen. Each init only lays out its widgets again.
     */
    private final BaustellenReiter baustellen = new BaustellenReiter();
    private @Nullable BaustellenTab baustellenTab;
    /**
     * True while the construction-site tab is current. The list, the search field and the preview
     * are then hidden and not drawn.
     */
    private boolean baustellenModus;
    /**
     * Read again on every init from Vorschau.survival().
     */
    private boolean survival;
    /** Streifen rechts unter der Vorschau, in dem Materialien stehen. */
    private int materialY0, materialY1;
    /**
     * Cache for materialliste: the estimate is only recomputed when the Wunsch no longer equals
     * schaetzungFuer.
     */
    private @Nullable Wunsch schaetzungFuer;
    private @Nullable Materialliste schaetzung;

    /**
     * Preview rectangle set in init. It is also the area where a left-button drag turns the model.
     */
    private int modellX0, modellY0, modellX1, modellY1;

    /** Was gerade gezeichnet werden soll. */
    private @Nullable Wunsch gewuenscht;

    /**
     * The Wunsch that the running build belongs to. It is set and cleared together with auftrag,
     * so the two are either both null or both set.
     */
    private @Nullable Wunsch inArbeit;
    private @Nullable CompletableFuture<VorschauRenderer.Geometrie> auftrag;
    /**
     * Latest accepted model. It can belong to an older Wunsch of the same form while a new size is
     * still being built.
     */
    private @Nullable Fertig fertig;

    /**
     * Counts screen ticks. Together with tickBasis it drives the automatic rotation.
     */
    private int ticks;
    /** Drehung beim Loslassen, ab hier dreht sie wieder von allein. */
    private float winkelBasis = -35f;
    private int tickBasis;
    /** Teiltick vom letzten Zeichnen, für den Winkel bei Mausklicks. */
    private float letztesA;
    /** Linke Maustaste gehalten, die Vorschau wird von Hand gedreht. */
    private boolean ziehen;

    /**
     * Only reads the categories. Widgets and tabs are built later in init.
     */
    public GebaeudeBildschirm() {
        super(Component.translatable("menue.baumeister.titel"));
        kategorien = ClientArchiv.kategorien();
        kategorie = kategorien.getFirst();
        reiter = new ArrayList<>();
    }

    /** Wählt eine Kategorie wie ein Klick auf ihren Reiter. */
    public void waehleKategorie(String neu) {
        // With a tab present, the switch goes through the TabManager callback, which in turn calls
        // zeigeKategorie. Before init there are no tabs, so only the stored state changes.
        for (KategorieReiter k : reiter) {
            if (k.kategorie.equals(neu)) {
                reiterVerwalter.setCurrentTab(k, false);
                return;
            }
        }
        zeigeKategorie(neu);
    }

    public boolean hatBaustellenReiter() {
        return baustellenTab != null;
    }

    public void waehleBaustellen() {
        if (baustellenTab != null) reiterVerwalter.setCurrentTab(baustellenTab, false);
    }

    /** Die Baustellenliste, solange ihr Reiter offen ist. */
    public Optional<BaustellenReiter> reiterBaustellen() {
        // Empty whenever another tab is current, even though the object itself always exists.
        return baustellenModus ? Optional.of(baustellen) : Optional.empty();
    }

    /** Tippt ins Suchfeld. */
    public void suche(String text) {
        // setValue fires the field's responder, which stores the text and rebuilds the list.
        // Without a field (before init) the same is done directly.
        if (suchfeld != null) suchfeld.setValue(text);
        else {
            suchtext = text;
            aktualisiereListe();
        }
    }

    public void waehle(String bauId) {
        // The entry is not in the current list, so the search is cleared and the category that
        // contains it is opened first. Unknown ids are ignored.
        if (finde(bauId) == null) {
            String ziel = kategorieVon(bauId);
            if (ziel == null) return;
            suche("");
            waehleKategorie(ziel);
        }
        // Looked up again because clearing the search and switching category rebuilt the list.
        // Before init the list does not exist, so nothing gets selected.
        Eintrag eintrag = finde(bauId);
        if (eintrag != null) setzeAuswahl(eintrag);
    }

    public Optional<String> ausgewaehlt() {
        return Optional.ofNullable(auswahl).map(Eintrag::id);
    }

    public List<String> sichtbareIds() {
        // Ids in the displayed order, that is filtered and sorted by name.
        return liste == null ? List.of() : liste.children().stream().map(z -> z.eintrag.id()).toList();
    }

    /**
     * Was dieses Bauwerk im Survival kostet. Nur wenn Survival an ist und etwas gewählt, leer im
     * Kreativmodus.
     */
    public Optional<Materialliste> materialliste() {
        // Works on a copy of gewuenscht. Because Wunsch compares plans by identity, a reloaded
        // plan object causes a new estimate even if its content is the same.
        Wunsch w = gewuenscht;
        if (!survival || w == null) return Optional.empty();
        if (schaetzung == null || !w.equals(schaetzungFuer)) {
            schaetzung = w.form() != null
                    ? Schaetzung.form(w.form(), w.breite(), w.hoehe(), w.stil(), Abgleich.ITEM_BEKANNT)
                    : Schaetzung.gebaeude(w.plan(), w.stil(), Abgleich.ITEM_BEKANNT);
            schaetzungFuer = w;
        }
        return Optional.of(schaetzung);
    }

    public String platzierenText() {
        // Empty string before init has created the button.
        return platzierenKnopf == null ? "" : platzierenKnopf.getMessage().getString();
    }

    /**
     * Closes the screen first, then starts the placement preview. Plans that cannot be recoloured
     * always get Stil.AUTO, whatever the style button shows.
     */
    public void platzierenGedrueckt() {
        Eintrag gewaehlt = auswahl;
        if (gewaehlt == null) return;
        onClose();
        if (gewaehlt.form() != null) Vorschau.starteForm(gewaehlt.form(), formBreite, formHoehe);
        else Vorschau.starte(gewaehlt.plan(), gewaehlt.plan().umfaerbbar() ? stil : Stil.AUTO);
    }

    @Override
    protected void init() {
        // Left column gets 42 percent of the width left after three margins. Example with width
        // 400: (400 - 24) * 0.42 = 157, so rechtsX = 173 and rechtsBreite = 400 - 8 - 173 = 219.
        int linksBreite = (int) ((width - RAND * 3) * 0.42f);
        var linksX = RAND;
        var rechtsX = RAND * 2 + linksBreite;
        var rechtsBreite = width - RAND - rechtsX;
        var oben = 30;
        var unten = height - RAND;
        survival = Vorschau.survival();

        reiter.clear();
        for (String k : kategorien) reiter.add(new KategorieReiter(k));
        // The construction-site tab exists only in survival or when sites already exist. Without
        // it the mode is reset, otherwise the library controls would stay hidden.
        baustellenTab = survival || !ClientBaustellen.alle().isEmpty() ? new BaustellenTab() : null;
        List<Tab> alleReiter = new ArrayList<>(reiter);
        if (baustellenTab != null) alleReiter.add(baustellenTab);
        else baustellenModus = false;
        reiterLeiste = TabNavigationBar.builder(reiterVerwalter, width)
                .addTabs(alleReiter.toArray(new Tab[0]))
                .build();
        addRenderableWidget(reiterLeiste);
        reiterLeiste.arrangeElements();

        suchfeld = new EditBox(font, linksX, oben, linksBreite, 16,
                Component.translatable("menue.baumeister.suche"));
        suchfeld.setHint(Component.translatable("menue.baumeister.suche")
                .withStyle(EditBox.SEARCH_HINT_STYLE));
        // The text is restored before the responder is attached, so this setValue does not rebuild
        // the list a second time.
        suchfeld.setValue(suchtext);
        suchfeld.setResponder(text -> {
            suchtext = text;
            aktualisiereListe();
        });
        addRenderableWidget(suchfeld);

        // The list starts below the 16-pixel search field plus a 4-pixel gap.
        liste = new BauListe(linksX, oben + 20, linksBreite, unten - oben - 20);
        addRenderableWidget(liste);

        var knopfY = unten - KNOPF_HOEHE;
        Component platzierenText = survival
                ? Component.translatableWithFallback("menue.baumeister.baustelle_setzen", "Baustelle setzen")
                : Component.translatable("menue.baumeister.platzieren");
        // In survival the button is as wide as its text plus 16 pixels, at least 90 and at most
        // half the right column. Otherwise it is at most 90 and at most a third. With rechtsBreite
        // 219 in creative: min(90, 73) = 73, leaving steuerBreite = 219 - 73 - 4 = 142.
        int platzierenBreite = survival
                ? Math.min(rechtsBreite / 2, Math.max(90, font.width(platzierenText) + 16))
                : Math.min(90, rechtsBreite / 3);
        var steuerBreite = rechtsBreite - platzierenBreite - RAND / 2;
        platzierenKnopf = addRenderableWidget(Button.builder(platzierenText, b -> platzierenGedrueckt())
                .bounds(rechtsX + rechtsBreite - platzierenBreite, knopfY, platzierenBreite, KNOPF_HOEHE).build());
        // The style button and the two sliders occupy the same space. zeigeSteuerung shows the
        // style button only for recolourable plans and the sliders only for forms, and every entry
        // has exactly one of the two.
        stilKnopf = addRenderableWidget(CycleButton
                .builder((Stil s) -> Component.translatable(s.uebersetzungsSchluessel()), stil)
                .withValues(Stil.values())
                .create(rechtsX, knopfY, steuerBreite, KNOPF_HOEHE,
                        Component.translatable("menue.baumeister.stil"), (knopf, wert) -> {
                    stil = wert;
                    aktualisiereModell();
                }));
        // Example with steuerBreite 142: (142 - 4) / 2 = 69 for the width slider, and 142 - 69 - 4
        // = 69 for the height slider.
        var reglerBreite = (steuerBreite - RAND / 2) / 2;
        breiteRegler = addRenderableWidget(new Regler(rechtsX, knopfY, reglerBreite,
                "menue.baumeister.breite", 2, wert -> {
            formBreite = wert;
            aktualisiereModell();
        }));
        hoeheRegler = addRenderableWidget(new Regler(rechtsX + reglerBreite + RAND / 2, knopfY,
                steuerBreite - reglerBreite - RAND / 2, "menue.baumeister.hoehe", 1, wert -> {
            formHoehe = wert;
            aktualisiereModell();
        }));

        modellX0 = rechtsX;
        modellY0 = oben;
        modellX1 = rechtsX + rechtsBreite;
        // Leaves INFO_HOEHE plus half a margin above the buttons for the size line.
        modellY1 = knopfY - INFO_HOEHE - RAND / 2;
        if (survival) {
            // Unten ein Streifen Rohstoffe, der Rest bleibt für die Vorschau.
            int material = Math.max(0, Math.min((int) ((knopfY - oben) * MATERIAL_ANTEIL),
                    modellY1 - modellY0 - MODELL_MINDEST));
            modellY1 -= material;
            materialY0 = modellY1 + RAND / 2 + INFO_HOEHE;
            materialY1 = knopfY - 2;
        }

        // Die Baustellenliste legt ihre Widgets selbst an.
        for (AbstractWidget w : baustellen.layout(minecraft, font, linksX, oben, linksBreite,
                unten - oben, rechtsX, rechtsBreite, oben, knopfY)) {
            addRenderableWidget(w);
        }

        // Stays on the construction sites if they were open. Otherwise opens the tab of the
        // current category; an unknown category gives index -1, which falls back to the first tab.
        // Selecting the tab fills the list through the TabManager callback.
        Tab start = baustellenModus && baustellenTab != null
                ? baustellenTab
                : reiter.get(Math.max(0, kategorien.indexOf(kategorie)));
        reiterVerwalter.setCurrentTab(start, false);
        zeigeSteuerung();

        // Recomputes the size line and the Wunsch for the kept selection, since the survival flag
        // or the sliders may have changed.
        aktualisiereModell();
        setInitialFocus(suchfeld);
    }

    private void zeigeKategorie(String neu) {
        // The search is only cleared on a real change, so re-selecting the current tab during init
        // keeps the typed text.
        boolean anders = !neu.equals(kategorie);
        kategorie = neu;
        // Beim Wechsel der Kategorie beginnt die Suche neu.
        if (anders) {
            suchtext = "";
            if (suchfeld != null) suchfeld.setValue("");
        }
        aktualisiereListe();
    }

    /**
     * Matching is a case-insensitive substring test on the displayed name. An empty filter keeps
     * everything.
     */
    private List<Eintrag> eintraege() {
        List<Eintrag> alle = new ArrayList<>();
        if (NATUR.equals(kategorie)) {
            for (Gelaendeform form : Gelaendeform.values()) {
                alle.add(new Eintrag(form.id(),
                        Component.translatable("form.baumeister." + form.name().toLowerCase(Locale.ROOT)),
                        null, form));
            }
        }
        for (Bauplan plan : ClientArchiv.alle()) {
            if (plan.kategorie().equals(kategorie)) alle.add(new Eintrag(plan.id(), name(plan), plan, null));
        }
        String filter = suchtext.toLowerCase(Locale.ROOT);
        // Collator statt einfachem String-Vergleich, sonst landen Umlaute hinter Z.
        Collator ordnung = Collator.getInstance(Locale.ROOT);
        return alle.stream()
                .filter(e -> filter.isEmpty() || e.name().getString().toLowerCase(Locale.ROOT).contains(filter))
                .sorted(Comparator.comparing(e -> e.name().getString(), ordnung))
                .toList();
    }

    private void aktualisiereListe() {
        if (liste == null) return;
        List<Eintrag> sichtbar = eintraege();
        liste.zeige(sichtbar);
        // Keeps the selection if it is still visible after filtering. Otherwise the first row is
        // selected, or nothing if the list is empty. markiere only moves the highlight.
        Eintrag bleibt = auswahl == null ? null : finde(auswahl.id());
        if (bleibt == null) setzeAuswahl(sichtbar.isEmpty() ? null : sichtbar.getFirst());
        else liste.markiere(bleibt.id());
    }

    private @Nullable Eintrag finde(String id) {
        if (liste == null) return null;
        for (BauZeile zeile : liste.children()) {
            if (zeile.eintrag.id().equals(id)) return zeile.eintrag;
        }
        return null;
    }

    /**
     * Terrain form ids take priority and map to NATUR. Otherwise the blueprint's category is used,
     * and null means the id is unknown.
     */
    private static @Nullable String kategorieVon(String id) {
        for (Gelaendeform form : Gelaendeform.values()) {
            if (form.id().equals(id)) return NATUR;
        }
        return ClientArchiv.finde(id).map(Bauplan::kategorie).orElse(null);
    }

    /** Merkt sich die Auswahl, das Modell baut später {@link #pruefeModell}. */
    private void setzeAuswahl(@Nullable Eintrag neu) {
        // True only when a form is chosen that differs from the previous selection. That includes
        // switching from a plan or from nothing, because the previous form is then null. Picking
        // the same form again, for example after a list rebuild, keeps the slider values.
        boolean andereForm = neu != null && neu.form() != null
                && (auswahl == null || auswahl.form() != neu.form());
        auswahl = neu;
        if (liste != null) liste.markiere(neu == null ? null : neu.id());
        if (andereForm) {
            // Default sizes: BERG starts at 41 wide and 30 high, every other form at 21 by 8.
            formBreite = neu.form() == Gelaendeform.BERG ? 41 : 21;
            formHoehe = neu.form() == Gelaendeform.BERG ? 30 : 8;
        }
        zeigeSteuerung();
        aktualisiereModell();
    }

    /** Blendet nur das ein, was bei der Auswahl überhaupt Sinn ergibt. */
    private void zeigeSteuerung() {
        boolean bauten = !baustellenModus;
        if (suchfeld != null) {
            suchfeld.visible = bauten;
            suchfeld.active = bauten;
        }
        if (liste != null) {
            liste.visible = bauten;
            liste.active = bauten;
        }
        baustellen.setSichtbar(baustellenModus);

        Eintrag e = auswahl;
        Gelaendeform form = e == null ? null : e.form();
        // Only recolourable plans show the style button. Forms always use Stil.EBENE, so the
        // button would have no effect for them.
        if (stilKnopf != null) stilKnopf.visible = bauten && e != null && e.plan() != null && e.plan().umfaerbbar();
        if (breiteRegler != null && hoeheRegler != null) {
            breiteRegler.visible = bauten && form != null;
            hoeheRegler.visible = bauten && form != null;
            if (form != null) {
                // Grenzen der gewählten Form übernehmen.
                breiteRegler.grenzen(form.minBreite, form.maxBreite, formBreite);
                hoeheRegler.grenzen(form.minHoehe, form.maxHoehe, formHoehe);
            }
        }
        if (platzierenKnopf != null) {
            platzierenKnopf.visible = bauten;
            // Stays visible with no selection but cannot be pressed.
            platzierenKnopf.active = bauten && e != null;
        }
    }

    private void aktualisiereModell() {
        Eintrag e = auswahl;
        if (e == null) {
            gewuenscht = null;
            masse = CommonComponents.EMPTY;
            return;
        }
        Component mitgeliefert = Component.translatable("menue.baumeister.mitgeliefert");
        if (e.form() != null) {
            int summe = 0;
            // The block count is the sum of all column heights of the height field for seed 0.
            // Example: a 2 by 2 field with heights 1, 2, 0 and 3 gives 6.
            for (int[] spalte : e.form().hoehenfeld(formBreite, formHoehe, 0L)) {
                for (int h : spalte) summe += h;
            }
            // Forms are square, so the width is passed again as the depth.
            masse = Component.translatable("menue.baumeister.masse",
                    formBreite, formHoehe, formBreite, summe, mitgeliefert);
            gewuenscht = new Wunsch(null, Stil.EBENE, e.form(), formBreite, formHoehe);
        } else {
            Bauplan plan = e.plan();
            Component quelle = plan.quelle() == Quelle.MITGELIEFERT
                    ? mitgeliefert : Component.literal(dateiname(plan));
            masse = Component.translatable("menue.baumeister.masse",
                    plan.breite(), plan.hoehe(), plan.tiefe(), plan.anzahlBloecke(), quelle);
            // AUTO is previewed as EBENE, while placing a plan passes AUTO on unchanged.
            gewuenscht = new Wunsch(plan, stil == Stil.AUTO ? Stil.EBENE : stil, null, 0, 0);
        }

        if (fertig != null && fertig.wunsch().form() == null) {
            // Bei Bauplänen gilt ein fertiges Modell nur für genau diesen Wunsch, Formen behalten es,
            // bis die Form wechselt.
            if (!fertig.wunsch().equals(gewuenscht)) fertig = null;
        } else if (fertig != null && fertig.wunsch().form() != e.form()) {
            fertig = null;
        }
    }

    private static String dateiname(Bauplan plan) {
        // Strips the namespace before ':' and the directories. An id without ':' is used whole,
        // because indexOf returns -1. Example: "x:haus/turm" becomes relativ "haus/turm" and basis
        // "turm".
        String relativ = plan.id().substring(plan.id().indexOf(':') + 1);
        String basis = relativ.substring(relativ.lastIndexOf('/') + 1);
        Path ordner = Baumeister.archivOrdner();
        // Shows the real file name with its extension, checking .schem first. If no file exists,
        // the bare name is used.
        for (String endung : List.of(".schem", ".nbt")) {
            if (Files.isRegularFile(ordner.resolve(relativ + endung))) return basis + endung;
        }
        return basis;
    }

    private static Component name(Bauplan plan) {
        // Plan names that are translation keys are translated; any other name is shown as it is.
        return Language.getInstance().has(plan.name())
                ? Component.translatable(plan.name())
                : Component.literal(plan.name());
    }

    private static boolean zuGross(Bauplan plan) {
        // No model is ever built for such plans; the preview only shows the room and a notice.
        return VorschauRenderer.nurRahmen(plan);
    }

    /** Holt fertige Modelle ab und stößt bei Bedarf den nächsten Bau an. */
    private void pruefeModell() {
        // Runs on every frame of library mode. getNow(null) returns a null result, which is
        // ignored.
        if (auftrag != null && auftrag.isDone()) {
            var geometrie = auftrag.getNow(null);
            Wunsch w = gewuenscht;
            boolean passt = inArbeit != null && w != null
                    && (inArbeit.equals(w) || w.form() != null && inArbeit.form() == w.form());
            if (geometrie != null && passt) fertig = new Fertig(inArbeit, geometrie);
            // Passt das Ergebnis nicht mehr zur Auswahl, wird es verworfen.
            auftrag = null;
            inArbeit = null;
        }
        var w = gewuenscht;
        // Ohne Auswahl oder mit laufendem Bau gibt es nichts zu tun.
        if (w == null || auftrag != null) return;
        // Nothing is started when the finished model already matches, or when the plan is too
        // large to build.
        if (fertig != null && fertig.wunsch().equals(w)) return;
        if (w.plan() != null && zuGross(w.plan())) return;
        inArbeit = w;
        auftrag = w.form() != null
                ? VorschauRenderer.baueFormModell(w.form(), w.breite(), w.hoehe())
                : VorschauRenderer.baueModell(w.plan(), w.stil());
    }

    @Override
    public void tick() {
        ticks++;
        if (baustellenModus) baustellen.tick();
    }

    private float winkel(float aTick) {
        // While dragging, the angle stays at winkelBasis. Otherwise it grows 1 degree per tick
        // since tickBasis. Example: basis -35, 10 ticks later with aTick 0.5 gives -24.5.
        return ziehen ? winkelBasis : winkelBasis + (ticks - tickBasis + aTick) * GRAD_PRO_TICK;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float aTick) {
        // Saved so the mouse handlers can compute the angle shown on this frame.
        letztesA = aTick;
        // The construction-site view draws the widgets and then its own content; no preview is
        // built or drawn.
        if (baustellenModus) {
            super.extractRenderState(graphics, mouseX, mouseY, aTick);
            baustellen.zeichne(graphics);
            return;
        }
        pruefeModell();
        graphics.fill(modellX0, modellY0, modellX1, modellY1, 0x80000000);
        zeichneModell(graphics, aTick);
        graphics.outline(modellX0, modellY0, modellX1 - modellX0, modellY1 - modellY0, 0xFF6F6F6F);

        // At most two wrapped lines at 11-pixel spacing, which fits INFO_HOEHE.
        List<String> zeilen = umbrechen(masse.getString(), modellX1 - modellX0);
        for (int i = 0; i < Math.min(2, zeilen.size()); i++) {
            graphics.text(font, zeilen.get(i), modellX0, modellY1 + 4 + i * 11, TEXT_HELL);
        }
        zeichneMaterial(graphics);

        super.extractRenderState(graphics, mouseX, mouseY, aTick);
        // An empty category and a search without matches get different hints.
        if (liste != null && liste.children().isEmpty()) {
            Component hinweis = suchtext.isEmpty()
                    ? Component.translatable("menue.baumeister.leer")
                    : Component.translatable("menue.baumeister.keine_treffer");
            graphics.textWithWordWrap(font, hinweis, liste.getX() + RAND - 2,
                    liste.getY() + RAND - 2, liste.getWidth() - 12, TEXT_GRAU);
        }
    }

    private int materialMaxZeilen(Materialliste m) {
        // Rows that fit under the heading, minus the extra lines for skipped, blocks to break and
        // blocked counts. At least one row is always allowed.
        int platz = (materialY1 - materialY0 - UEBERSCHRIFT) / MaterialAnzeige.ZEILE;
        return Math.max(1, platz - zusatzZeilen(m));
    }

    private void zeichneMaterial(GuiGraphicsExtractor graphics) {
        var schaetzungOpt = materialliste();
        // Drawing needs the local player, who is passed on to MaterialAnzeige.
        if (schaetzungOpt.isEmpty() || minecraft.player == null) return;
        // The heading plus one row; anything smaller is not drawn.
        if (materialY1 - materialY0 < UEBERSCHRIFT + MaterialAnzeige.ZEILE) return;
        Materialliste m = schaetzungOpt.get();
        // Nichts über den Streifen hinaus zeichnen.
        graphics.enableScissor(modellX0, materialY0, modellX1, materialY1);
        graphics.text(font, Component.translatableWithFallback("menue.baumeister.material",
                "Material (Schätzung auf ebenem Boden)"), modellX0, materialY0, TEXT_GRAU);
        MaterialAnzeige.zeichne(graphics, font, modellX0, materialY0 + UEBERSCHRIFT, modellX1 - modellX0,
                materialMaxZeilen(m), m, minecraft.player);
        graphics.disableScissor();
    }

    /** Grenzen von Vorschau, Materialstreifen und Knopfzeile. */
    public int[] materialBereich() {
        // Order: bottom of the preview, top and bottom of the material strip, top of the button
        // row (0 before init).
        return new int[]{modellY1, materialY0, materialY1,
                platzierenKnopf == null ? 0 : platzierenKnopf.getY()};
    }

    /** Höhe, die die Materialliste braucht, 0 ohne Liste. */
    public int materialHoehe() {
        // Uses the same row limit as drawing, so the height matches what zeichneMaterial shows.
        return materialliste()
                .map(m -> UEBERSCHRIFT + MaterialAnzeige.zeilen(m, materialMaxZeilen(m)) * MaterialAnzeige.ZEILE)
                .orElse(0);
    }

    private static int zusatzZeilen(Materialliste m) {
        // Gives 0 to 3, one for each nonzero count.
        return (m.ausgelassen() > 0 ? 1 : 0) + (m.abbauen() > 0 ? 1 : 0) + (m.gesperrt() > 0 ? 1 : 0);
    }

    /** Bricht bevorzugt an den Trennzeichen " · " um, nicht mitten im Wort. */
    private List<String> umbrechen(String text, int breite) {
        List<String> zeilen = new ArrayList<>();
        String zeile = "";
        // Joins parts greedily while they fit. The first part of a line is always taken even if it
        // is too wide. Example: if "A · B" fits but "A · B · C" does not, the lines are "A · B"
        // and "C".
        for (String teil : text.split(" · ")) {
            String laenger = zeile.isEmpty() ? teil : zeile + " · " + teil;
            if (!zeile.isEmpty() && font.width(laenger) > breite) {
                zeilen.add(zeile);
                zeile = teil;
            } else {
                zeile = laenger;
            }
        }
        zeilen.add(zeile);
        // Erst an den Trennzeichen, dann doch umbrechen was nicht reinpasst.
        List<String> fertig = new ArrayList<>();
        for (String z : zeilen) {
            // Lines that are still too wide are then split by the font's own splitter.
            for (FormattedText stueck : font.getSplitter().splitLines(z, breite, Style.EMPTY)) {
                fertig.add(stueck.getString());
            }
        }
        return fertig;
    }

    /** Mindesthöhe der Vorschau, wenn im Survival der Materialstreifen dazukommt. */
    private static final int MODELL_MINDEST = 40;

    private void zeichneModell(GuiGraphicsExtractor graphics, float aTick) {
        var w = gewuenscht;
        var margin = 6;
        var x0 = modellX0 + margin;
        var y0 = modellY0 + margin;
        var x1 = modellX1 - margin;
        var y1 = modellY1 - margin;
        // Preview areas under 8 pixels after the 6-pixel inner margin draw nothing. Only a missing
        // Wunsch shows the "nothing" text.
        if (w == null || x1 - x0 < 8 || y1 - y0 < 8) {
            if (w == null) {
                graphics.centeredText(font, Component.translatable("menue.baumeister.nichts"),
                        (modellX0 + modellX1) / 2, (modellY0 + modellY1) / 2 - 4, TEXT_GRAU);
            }
            return;
        }

        // Raum und Geometrie vom fertigen Modell, sonst nur der Raum des Wunsches.
        Wunsch raumVon = fertig != null ? fertig.wunsch() : w;
        VorschauRenderer.Geometrie geometrie = fertig != null ? fertig.geometrie() : null;
        // The old model is drawn in its own room and scale until the new one arrives, so a form
        // does not jump while a new size is being built. Without any model, a null geometry is
        // passed with the room of the Wunsch.
        float[] raum = raumVon.raum();
        float masstab = ModellRenderer.masstab(raum[3], raum[4], raum[5], x1 - x0, y1 - y0);

        graphics.guiRenderState.addPicturesInPictureState(new ModellRenderer.Zustand(
                geometrie, raum[0], raum[1], raum[2], raum[3], raum[4], raum[5],
                winkel(aTick), x0, y0, x1, y1, masstab));

        boolean zuGross = w.plan() != null && zuGross(w.plan());
        boolean fehler = geometrie != null && VorschauRenderer.istFehler(geometrie);
        // A finished geometry with zero quads that is not an error is treated like an oversized
        // plan and gets the same "too big" notice.
        boolean zuVieleFlaechen = geometrie != null && geometrie.vierecke() == 0 && !fehler;
        if (zuGross || zuVieleFlaechen || fehler) {
            // Hinweis oben in der Vorschau.
            Component hinweis = Component.translatable(fehler
                    ? "menue.baumeister.fehler" : "menue.baumeister.zu_gross");
            int mitte = (modellX0 + modellX1) / 2;
            var halbe = font.width(hinweis) / 2;
            graphics.fill(mitte - halbe - 4, modellY0 + 6, mitte + halbe + 4, modellY0 + 20, 0xC0000000);
            graphics.centeredText(font, hinweis, mitte, modellY0 + 9, TEXT_HELL);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets handle the click first. Only an unhandled left click inside the preview starts
        // turning it by hand.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (baustellenModus || event.button() != 0
                || event.x() < modellX0 || event.x() >= modellX1
                || event.y() < modellY0 || event.y() >= modellY1) return false;
        // Freezes the angle shown on the last frame, so grabbing does not make the model jump.
        winkelBasis = winkel(letztesA);
        ziehen = true;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (ziehen) {
            // Example: dragging 50 pixels to the right turns the model by 40 degrees.
            winkelBasis += (float) dx * GRAD_PRO_PIXEL;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (ziehen && event.button() == 0) {
            ziehen = false;
            tickBasis = ticks;
            // Restarting at the current tick and subtracting the last partial tick makes
            // winkel(letztesA) equal the basis again. Automatic rotation therefore continues from
            // exactly the released angle.
            winkelBasis -= letztesA * GRAD_PRO_TICK;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void removed() {
        // Einen laufenden Bau abbrechen.
        if (auftrag != null) {
            // Clears both fields together, which keeps the inArbeit and auftrag pair consistent.
            auftrag.cancel(false);
            auftrag = null;
            inArbeit = null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    /**
     * In eintraege each entry gets either a plan or a form, never both.
     */
    private record Eintrag(String id, Component name, @Nullable Bauplan plan, @Nullable Gelaendeform form) {
    }

    /** Alles was eine fertige Zeichnung von jeder anderen unterscheidet. */
    private record Wunsch(@Nullable Bauplan plan, Stil stil, @Nullable Gelaendeform form, int breite, int hoehe) {
        /** Pläne werden nach Identität verglichen. */
        @Override
        public boolean equals(Object o) {
            return o instanceof Wunsch w && w.plan == plan && w.stil == stil && w.form == form
                    && w.breite == breite && w.hoehe == hoehe;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(plan) * 31 + (form == null ? 0 : form.ordinal()) * 7
                    + breite * 13 + hoehe;
        }

        /** Ursprung und Größe des Raums: x, y, z, Breite, Höhe, Tiefe. Formen liegen mittig. */
        float[] raum() {
            // Example: width 21 gives mitte 10, so x and z run from -10 to 11. Plans start at x
            // and z 0 and at their lowest layer.
            if (form != null) {
                int mitte = breite / 2;
                return new float[]{-mitte, 0, -mitte, breite, hoehe, breite};
            }
            return new float[]{0, plan.untersteSchicht(), 0, plan.breite(), plan.hoehe(), plan.tiefe()};
        }
    }

    /** Ein fertig gebautes Modell und der Wunsch, zu dem es gehört. */
    private record Fertig(Wunsch wunsch, VorschauRenderer.Geometrie geometrie) {
    }

    /** Reiter für die Baustellen. */
    private static final class BaustellenTab implements Tab {
        private final Component titel = Component.translatableWithFallback(
                "menue.baumeister.reiter_baustellen", "Baustellen");

        @Override
        public Component getTabTitle() {
            return titel;
        }

        @Override
        public Component getTabExtraNarration() {
            return CommonComponents.EMPTY;
        }

        @Override
        public void visitChildren(Consumer<AbstractWidget> pConsumer) {
        }

        @Override
        public void doLayout(ScreenRectangle pScreenRectangle) {
        }
    }

    private static final class KategorieReiter implements Tab {
        private final String kategorie;
        private final Component titel;

        KategorieReiter(String kategorie) {
            this.kategorie = kategorie;
            // Example: "natur" becomes "Natur". An empty id stays empty so that substring is not
            // called on it.
            String anzeige = kategorie.isEmpty() ? kategorie
                    : kategorie.substring(0, 1).toUpperCase(Locale.ROOT) + kategorie.substring(1);
            // Ohne Übersetzung gilt der Name mit großem Anfangsbuchstaben.
            titel = Component.translatableWithFallback("kategorie.baumeister." + kategorie, anzeige);
        }

        @Override
        public Component getTabTitle() {
            return titel;
        }

        @Override
        public Component getTabExtraNarration() {
            return CommonComponents.EMPTY;
        }

        @Override
        public void visitChildren(Consumer<AbstractWidget> pConsumer) {
        }

        @Override
        public void doLayout(ScreenRectangle pScreenRectangle) {
        }
    }

    private final class BauListe extends ObjectSelectionList<BauZeile> {
        /**
         * True only during markiere, so a programmatic highlight does not call setzeAuswahl.
         */
        private boolean markiert;

        BauListe(int x, int y, int breite, int hoehe) {
            super(GebaeudeBildschirm.this.minecraft, breite, hoehe, y, ZEILE);
            setX(x);
            centerListVertically = false;
        }

        void zeige(List<Eintrag> eintraege) {
            List<BauZeile> zeilen = new ArrayList<>();
            for (Eintrag e : eintraege) zeilen.add(new BauZeile(e));
            // Rows are recreated from the entries each time, and the scroll position is then
            // refreshed for the new content.
            replaceEntries(zeilen);
            refreshScrollAmount();
        }

        void markiere(@Nullable String id) {
            BauZeile treffer = null;
            for (BauZeile zeile : children()) {
                // A null id matches no row, which clears the highlight.
                if (zeile.eintrag.id().equals(id)) treffer = zeile;
            }
            // Sonst zöge das Vorwählen über setSelected die Vorschau ein zweites Mal nach sich.
            markiert = true;
            try {
                setSelected(treffer);
            } finally {
                markiert = false;
            }
        }

        @Override
        public void setSelected(@Nullable BauZeile zeile) {
            BauZeile vorher = getSelected();
            super.setSelected(zeile);
            // Only a real change of row that the user made is forwarded. Selecting the same row
            // again or clearing it leaves the selection unchanged.
            if (!markiert && zeile != null && zeile != vorher) {
                GebaeudeBildschirm.this.setzeAuswahl(zeile.eintrag);
            }
        }

        @Override
        public int getRowWidth() {
            return getWidth() - RAND * 3 / 2;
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

    private final class BauZeile extends ObjectSelectionList.Entry<BauZeile> {
        private final Eintrag eintrag;

        BauZeile(Eintrag eintrag) {
            this.eintrag = eintrag;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   boolean hovered, float aTick) {
            graphics.text(font, eintrag.name(), getContentX() + 2,
                    getContentYMiddle() - 4, hovered ? 0xFFFFFFA0 : TEXT_HELL);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Selects directly. A double click then places the building and closes the screen.
            setzeAuswahl(eintrag);
            if (doubleClick) platzierenGedrueckt();
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.translatable("narrator.select", eintrag.name());
        }
    }

    /** Regler für ganze Zahlen mit fester Schrittweite. */
    private static final class Regler extends AbstractSliderButton {
        private final String schluessel;
        private final int schritt;
        private final IntConsumer beiAenderung;
        private int min;
        private int max = 1;

        Regler(int x, int y, int breite, String schluessel, int schritt, IntConsumer beiAenderung) {
            super(x, y, breite, KNOPF_HOEHE, CommonComponents.EMPTY, 0);
            this.schluessel = schluessel;
            this.schritt = schritt;
            this.beiAenderung = beiAenderung;
        }

        /** Setzt neue Grenzen und stellt den Regler auf den Wert. */
        void grenzen(int min, int max, int wert) {
            this.min = min;
            this.max = max;
            // Turns the current value into the slider fraction. This does not call applyValue, so
            // beiAenderung is not fired.
            this.value = (double) (wert - min) / (max - min);
            updateMessage();
        }

        int wert() {
            // Example: min 5, max 41, step 2 gives 18 steps. A value of 0.5 rounds to 9 steps,
            // which is 5 + 18 = 23.
            int stufen = (max - min) / schritt;
            return min + (int) Math.round(value * stufen) * schritt;
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(schluessel, wert()));
        }

        @Override
        protected void applyValue() {
            // Reports the snapped whole number instead of the raw fraction.
            beiAenderung.accept(wert());
        }
    }
}
