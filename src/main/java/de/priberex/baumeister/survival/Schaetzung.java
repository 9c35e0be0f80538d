package de.priberex.baumeister.survival;

import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.stil.Materialtausch;
import de.priberex.baumeister.stil.Stil;

import java.util.function.Predicate;

/**
 * Schätzt die Materialliste eines Bauplans oder einer Geländeform, ohne die Welt anzusehen:
 * jede Stelle zählt als fehlend.
 */
public final class Schaetzung {

    private static final String GRAS = "minecraft:grass_block";
    private static final String ERDE = "minecraft:dirt";
    private static final String STEIN = "minecraft:stone";
    private static final String SAND = "minecraft:sand";
    private static final String SANDSTEIN = "minecraft:sandstone";
    private static final String SCHNEE = "minecraft:snow_block";

    /** Wie viele Blöcke unter der Deckschicht zur Mittelschicht gehören. */
    private static final int MITTELSCHICHT = 3;

    private Schaetzung() {}

    /**
     * Was ein Bauplan kostet.
     *
     * @param plan der Bauplan
     * @param stil angewandter Stil ({@link Stil#AUTO} → {@link Stil#EBENE})
     * @param itemBekannt ob ein Item bekannt ist
     * @return die rohe Liste
     */
    public static Materialliste gebaeude(
            Bauplan plan, Stil stil, Predicate<String> itemBekannt) {
        // AUTO falls back to EBENE here, so the estimate uses a concrete style.
        final var echt = stil == Stil.AUTO ? Stil.EBENE : stil;
        final var palette = plan.palette();
        final var bedarf = new Bedarf[palette.size()];
        for (var i = 0; i < bedarf.length; i++) {
            var block = palette.get(i);
            // Dieselbe Umfärbung wie im Bauen – so decken sich Werk und Berechnung.
            if (block != null && plan.umfaerbbar()) {
                block = Materialtausch.tausche(block, echt);
            }
            bedarf[i] = Zuordnung.bedarf(block, itemBekannt);
        }
        final var sammler = Materialliste.sammler();
        // Palette indices outside the palette are skipped silently and are not counted in gesamt.
        for (final var index : plan.bloecke()) {
            if (index < 0 || index >= bedarf.length) {
                continue;
            }
            // Air places are not counted, so gesamt only covers places that need a block.
            if (bedarf[index].art() == Art.LUFT) {
                continue;
            }
            sammler.zaehle(bedarf[index], Status.FEHLT);
        }
        return sammler.fertig();
    }

    /**
     * Was eine Geländeform kostet – nach Deckschicht, Mittelschicht und Untergrund; bei einem Berg
     * wird die Deckschicht ab der Schneegrenze zu Schnee.
     *
     * @param form die Form
     * @param breite ihre Breite
     * @param hoehe ihre Höhe
     * @param stil angewandter Stil ({@link Stil#AUTO} → {@link Stil#EBENE})
     * @param itemBekannt ob ein Item bekannt ist
     * @return die rohe Liste
     */
    public static Materialliste form(
            Gelaendeform form,
            int breite,
            int hoehe,
            Stil stil,
            Predicate<String> itemBekannt) {
        final var echt = stil == Stil.AUTO ? Stil.EBENE : stil;
        // The seed is fixed at 0, so the same form and size always give the same estimate.
        final var hoehen = form.hoehenfeld(breite, hoehe, 0L);
        final var mitte = hoehen.length / 2;
        // The snow line comes from the height at the center of the field. Any other form gets -1,
        // which means no snow.
        final var schneeAb = form == Gelaendeform.BERG ? Gelaendeform.schneeAb(hoehen[mitte][mitte]) : -1;

        final var oben =
                switch (echt) {
                    case WUESTE -> SAND;
                    case SCHNEE -> SCHNEE;
                    default -> GRAS;
                };
        final var mittel = echt == Stil.WUESTE ? SAND : ERDE;
        final var unten = echt == Stil.WUESTE ? SANDSTEIN : STEIN;
        final var bedarfOben = Zuordnung.bedarf(oben, itemBekannt);
        final var bedarfSchnee = Zuordnung.bedarf(SCHNEE, itemBekannt);
        final var bedarfMitte = Zuordnung.bedarf(mittel, itemBekannt);
        final var bedarfUnten = Zuordnung.bedarf(unten, itemBekannt);

        final var sammler = Materialliste.sammler();
        for (final var spalten : hoehen) {
            for (final var h : spalten) {
                // Columns with height 0 or less need no blocks and are not counted.
                if (h <= 0) {
                    continue;
                }
                sammler.zaehle(schneeAb >= 0 && h >= schneeAb ? bedarfSchnee : bedarfOben, Status.FEHLT);
                // A column of height h gets 1 top block, min(3, h-1) middle blocks and the rest as
                // bottom blocks. For example h=6 gives 1 top, 3 middle and 2 bottom.
                final var mitten = Math.min(MITTELSCHICHT, h - 1);
                for (var i = 0; i < mitten; i++) {
                    sammler.zaehle(bedarfMitte, Status.FEHLT);
                }
                for (var i = 1 + mitten; i < h; i++) {
                    sammler.zaehle(bedarfUnten, Status.FEHLT);
                }
            }
        }
        return sammler.fertig();
    }
}
