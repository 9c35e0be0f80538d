package de.priberex.baumeister.client.menue;

import de.priberex.baumeister.bauen.Bauleitung;
import de.priberex.baumeister.survival.Materialliste;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Zeigt ein Baustellen-Material als Liste: Icon, Name, vorhanden und benoetigt.
 *
 * <p>Zaehlt nur {@link Bauleitung#schlicht schlichte} Stapel der Art.
 */
public final class MaterialAnzeige {

    /** Hoehe einer Zeile in Pixeln. */
    public static final int ZEILE = 12;

    private static final int FEHLT = 0xFFFF5555;   // rot
    private static final int GENUG = 0xFFFFFFFF;   // hell
    private static final int HINWEIS = 0xFFAAAAAA; // grau
    private static final float ICON = 0.75f;

    private MaterialAnzeige() {
    }

    /**
     * Wie viele Zeilen {@link #zeichne} braucht: hoechstens {@code maxZeilen}
     * fuer die Posten, dazu je eine fuer jede Hinweiszeile.
     */
    public static int zeilen(Materialliste liste, int maxZeilen) {
        int posten = liste.posten().size();
        // Counts the "... +N" row inside maxZeilen (alone with maxZeilen 0), just as zeichne() does.
        int zeilen = posten > maxZeilen ? Math.max(maxZeilen, 1) : posten;
        return zeilen
                + (liste.ausgelassen() > 0 ? 1 : 0)
                + (liste.abbauen() > 0 ? 1 : 0)
                + (liste.gesperrt() > 0 ? 1 : 0);
    }

    /**
     * Zeichnet das Material von oben links bei ({@code x}/{@code y}) und meldet
     * zurueck, wie hoch es war.
     *
     * <p>Hoechstens {@code maxZeilen} Zeilen fuer die Posten; bleibt nicht Platz
     * fuer alle, zaehlt die letzte die uebrigen Posten zusammen, statt sie
     * abzuschneiden.
     */
    public static int zeichne(GuiGraphicsExtractor grafik, Font schrift, int x, int y, int breite,
            int maxZeilen, Materialliste liste, LocalPlayer spieler) {
        int posten = liste.posten().size();
        // If items overflow, one row is given up for the summary; for example, 8 items with 5 rows
        // shows 4 plus "... +4". With maxZeilen 0, only the summary appears.
        int sichtbar = posten > maxZeilen ? Math.max(maxZeilen - 1, 0) : posten;

        int zeile = 0;
        for (Map.Entry<String, Integer> eintrag : liste.posten().entrySet()) {
            if (zeile >= sichtbar) {
                break;
            }
            zeichnePosten(grafik, schrift, x, y + zeile * ZEILE, breite, eintrag.getKey(),
                    eintrag.getValue(), spieler);
            zeile++;
        }
        if (posten > sichtbar) {
            grafik.text(schrift, Component.literal("\u2026 +" + (posten - sichtbar)),
                    x, y + zeile * ZEILE + 2, HINWEIS);
            zeile++;
        }

        if (liste.ausgelassen() > 0) {
            zeile = hinweis(grafik, schrift, x, y, zeile,
                    "menue.baumeister.ausgelassen", "Wird ausgelassen: %s Bl\u00f6cke",
                    liste.ausgelassen(), HINWEIS);
        }
        if (liste.abbauen() > 0) {
            zeile = hinweis(grafik, schrift, x, y, zeile,
                    "menue.baumeister.abbauen", "Wird wegger\u00e4umt: %s Bl\u00f6cke",
                    liste.abbauen(), HINWEIS);
        }
        if (liste.gesperrt() > 0) {
            zeile = hinweis(grafik, schrift, x, y, zeile,
                    "menue.baumeister.gesperrt", "Erst von Hand abbauen: %s Bl\u00f6cke",
                    liste.gesperrt(), FEHLT);
        }

        // The height in pixels is rows times 12, including the summary and hint lines.
        return zeile * ZEILE;
    }

    private static int hinweis(GuiGraphicsExtractor grafik, Font schrift, int x, int y, int zeile,
            String schluessel, String fallback, int anzahl, int farbe) {
        grafik.text(schrift, Component.translatableWithFallback(schluessel, fallback, anzahl),
                x, y + zeile * ZEILE + 2, farbe);
        return zeile + 1;
    }

    private static void zeichnePosten(GuiGraphicsExtractor grafik, Font schrift, int x, int y,
            int breite, String itemId, int benoetigt, LocalPlayer spieler) {
        ItemStack stapel = stapel(itemId);

        // Icon mit der vollen Item-Illustration, verkleinert
        grafik.pose().pushMatrix();
        grafik.pose().translate(x, y);
        grafik.pose().scale(ICON, ICON);
        grafik.item(stapel, 0, 0);
        grafik.pose().popMatrix();

        int vorhanden = vorhanden(spieler, itemId);
        int farbe = vorhanden >= benoetigt ? GENUG : FEHLT;

        // Menge rechtsbuendig — der Name bekommt den Rest, gekuerzt
        String menge = vorhanden + " / " + benoetigt;
        int mengeBreite = schrift.width(menge);
        grafik.text(schrift, menge, x + breite - mengeBreite, y + 2, farbe);

        // The icon takes 16 * 0.75 = 12 pixels, plus a 4-pixel gap before the name and before the
        // amount; a negative width becomes 0.
        int nameBreite = breite - (int) (16 * ICON) - 4 - mengeBreite - 4;
        String name = schrift.plainSubstrByWidth(stapel.getHoverName().getString(), Math.max(nameBreite, 0));
        grafik.text(schrift, name, x + (int) (16 * ICON) + 4, y + 2, farbe);
    }

    private static ItemStack stapel(String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        // An unparseable id shows an air stack instead of failing.
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(id);
        return new ItemStack(item);
    }

    /**
     * So viel vom Stoff hat der Spieler — nur Stapel, die
     * {@link Bauleitung#schlicht} als schlicht erkennt.
     */
    public static int vorhanden(LocalPlayer spieler, String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        if (id == null) {
            // An unparseable id counts as nothing owned, so deckt() fails for any amount above 0.
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        int summe = 0;
        // Ausruestungsplaetze zaehlen nicht mit.
        for (ItemStack stapel : spieler.getInventory().getNonEquipmentItems()) {
            if (stapel.is(item) && Bauleitung.schlicht(stapel)) {
                summe += stapel.getCount();
            }
        }
        return summe;
    }
}
