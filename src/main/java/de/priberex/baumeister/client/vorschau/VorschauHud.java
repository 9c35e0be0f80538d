/*
 * Draws the preview hint at the bottom centre of the screen while Vorschau is active and the GUI
 * is not hidden. zeichne picks a translation key by whether a ground form or a plan is held and
 * whether the player is in survival, wraps it to the screen width minus 16 and stacks the lines so
 * the last one sits ABSTAND_UNTEN above the bottom edge. In survival with a target, zeichneKosten
 * draws above the top of those lines: either a wrapped error or loading text, or a header with the
 * material list from ClientBaustellen. name supplies the display name of whatever is held.
 */
package de.priberex.baumeister.client.vorschau;

import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.client.menue.MaterialAnzeige;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.survival.Materialliste;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Die Hilfsanzeige der Vorschau unten in der Mitte: was gerade in der Hand ist, im Überlebensmodus darüber die Kosten an dieser Stelle.
 */
public final class VorschauHud {

    /** Abstand der untersten Zeile vom unteren Bildschirmrand. */
    private static final int ABSTAND_UNTEN = 84;
    /**
     * Passed both to the row count and to the drawing call, so the box height and the drawn list
     * stay in step.
     */
    private static final int MAX_POSTEN = 8;
    private static final int KOSTEN_BREITE = 150;
    /** Textfarbe für Fehlermeldungen. */
    private static final int FEHLER = 0xFFFF5555;

    private VorschauHud() {}

    public static void zeichne(GuiGraphicsExtractor grafik, DeltaTracker zeit) {
        Minecraft mc = Minecraft.getInstance();
        if (!Vorschau.aktiv() || mc.options.hideGui) return;

        Font schrift = mc.font;
        boolean survival = Vorschau.survival();
        // A held form in survival, for example, yields the key
        // hud.baumeister.vorschau_form_survival.
        String schluessel = (Vorschau.form() != null ? "hud.baumeister.vorschau_form" : "hud.baumeister.vorschau")
            + (survival ? "_survival" : "");
        List<FormattedCharSequence> zeilen = schrift.split(Component.translatable(schluessel, name()), grafik.guiWidth() - 16);
        int mitte = grafik.guiWidth() / 2;
        int basis = grafik.guiHeight() - ABSTAND_UNTEN;

        // Each extra wrapped line moves the start up by one line height, so the last line always
        // ends at basis; three lines of height 9 start at basis - 18.
        int y = basis - (zeilen.size() - 1) * schrift.lineHeight;
        int oben = y - 2; // Oberkante der ersten Zeile, darüber kommt die Kostenanzeige
        for (FormattedCharSequence zeile : zeilen) {
            int halb = schrift.width(zeile) / 2 + 4;
            grafik.fill(mitte - halb, y - 2, mitte + halb, y + schrift.lineHeight, 0x80000000);
            grafik.centeredText(schrift, zeile, mitte, y, 0xFFFFFFFF);
            y += schrift.lineHeight;
        }

        if (survival && mc.player != null && Vorschau.ziel().isPresent()) {
            // The 4 pixel gap keeps the cost block from touching the hint background.
            zeichneKosten(grafik, schrift, mc.player, mitte, oben - 4);
        }
    }

    private static void zeichneKosten(GuiGraphicsExtractor grafik, Font schrift, LocalPlayer spieler, int mitte, int unten) {
        int zeile = schrift.lineHeight;
        int x = mitte - KOSTEN_BREITE / 2;

        // Ein Fehler hat Vorrang vor der Kostenliste.
        Optional<Component> fehler = ClientBaustellen.vorschauFehler();
        Optional<Materialliste> kosten = ClientBaustellen.vorschauKosten();
        // With no error and no answer yet, the grey loading text stands in for the list.
        if (fehler.isPresent() || kosten.isEmpty()) {
            Component text = fehler.orElseGet(() -> Component.translatableWithFallback("menue.baumeister.laedt", "Wird berechnet …"));
            List<FormattedCharSequence> umbruch = schrift.split(text, grafik.guiWidth() - 16);
            int hoehe = umbruch.size() * zeile;
            // The text grows upward from unten, so its bottom edge stays put however many lines
            // the wrap produces.
            int y = unten - hoehe;
            for (FormattedCharSequence teil : umbruch) {
                int halb = schrift.width(teil) / 2 + 4;
                grafik.fill(mitte - halb, y - 2, mitte + halb, y + zeile, 0x80000000);
                grafik.centeredText(schrift, teil, mitte, y, fehler.isPresent() ? FEHLER : 0xFFAAAAAA);
                y += zeile;
            }
            return;
        }

        Materialliste liste = kosten.get();
        // Header line, a 2 pixel gap, then the list rows at MaterialAnzeige.ZEILE each.
        int hoehe = zeile + 2 + MaterialAnzeige.zeilen(liste, MAX_POSTEN) * MaterialAnzeige.ZEILE;
        int oben = unten - hoehe;
        grafik.fill(x - 4, oben - 2, x + KOSTEN_BREITE + 4, unten, 0x80000000);
        grafik.text(
            schrift, Component.translatableWithFallback("hud.baumeister.kosten", "Material an dieser Stelle:"), x, oben, 0xFFFFFFFF
        );
        MaterialAnzeige.zeichne(grafik, schrift, x, oben + zeile + 2, KOSTEN_BREITE, MAX_POSTEN, liste, spieler);
    }

    private static Component name() {
        Gelaendeform form = Vorschau.form();
        // Locale.ROOT keeps the lowercased key independent of the player's language settings.
        if (form != null) return Component.translatable("form.baumeister." + form.name().toLowerCase(Locale.ROOT));
        Bauplan plan = Vorschau.plan();
        // The plan name serves as both key and fallback, so an untranslated name shows as it
        // stands.
        return plan == null ? Component.empty() : Component.translatableWithFallback(plan.name(), plan.name());
    }

}
