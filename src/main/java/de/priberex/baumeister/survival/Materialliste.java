package de.priberex.baumeister.survival;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Was für einen Bauauftrag zu besorgen ist, zusammen mit dem Stand der Stellen.
 *
 * @param posten Item → Anzahl, absteigend nach Menge, dann Name
 * @param ausgelassen Anzahl der Stellen, deren Block ausgelassen wird
 * @param abbauen Stellen, an denen ein Block wegzuräumen ist
 * @param gesperrt Stellen, die nicht geräumt werden dürfen
 * @param erledigt getane Stellen
 * @param gesamt gezählte Stellen
 */
public record Materialliste(
        Map<String, Integer> posten, int ausgelassen, int abbauen, int gesperrt, int erledigt, int gesamt) {

    public static final Materialliste LEER = new Materialliste(Map.of(), 0, 0, 0, 0, 0);

    /**
     * Reorders the items by count descending and then by name. For example {stone=5, dirt=5,
     * sand=9} becomes sand, dirt, stone. The result is read-only.
     */
    public Materialliste {
        final var eintraege = new ArrayList<>(posten.entrySet());
        eintraege.sort(
                Map.Entry.<String, Integer>comparingByValue()
                        .reversed()
                        .thenComparing(Map.Entry.comparingByKey()));
        final var sortiert = new LinkedHashMap<String, Integer>();
        for (final var eintrag : eintraege) {
            sortiert.put(eintrag.getKey(), eintrag.getValue());
        }
        posten = Collections.unmodifiableMap(sortiert);
    }

    /** Der Fortschritt in Prozent; ein leerer Auftrag ist schon getan. */
    public int prozent() {
        // Multiplies in long so that erledigt * 100 cannot overflow. With 1 of 3 done, 100 / 3
        // truncates to 33.
        return gesamt == 0 ? 100 : (int) (erledigt * 100L / gesamt);
    }

    public boolean fertig() {
        // Stays false while any counted place is not done, including left-out or locked ones whose
        // status is not ERLEDIGT.
        return erledigt == gesamt;
    }

    public static Sammler sammler() {
        return new Sammler();
    }

    /** Sammelt Stellen und ihren Status zu einer Materialliste. */
    public static final class Sammler {
        /**
         * The TreeMap keeps the items in name order while they are added. The final order is set
         * by the record constructor.
         */
        private final Map<String, Integer> posten = new TreeMap<>();
        private int ausgelassen;
        private int abbauen;
        private int gesperrt;
        private int erledigt;
        private int gesamt;

        private Sammler() {}

        /**
         * Each call counts one place. The left-out counter depends on the Art, apart from the
         * status, so a left-out place can also count as done.
         */
        public void zaehle(Bedarf ziel, Status status) {
            gesamt++;
            if (ziel.art() == Art.AUSGELASSEN) {
                ausgelassen++;
            }
            switch (status) {
                case ERLEDIGT -> erledigt++;
                // A wrong block needs the target item just like an empty place. The removal is not
                // counted separately.
                case FEHLT, FALSCH -> addiere(ziel);
                case ABBAUEN -> abbauen++;
                case GESPERRT -> {
                    gesperrt++;
                    if (ziel.art() != Art.LUFT) {
                        // Gesperrte Stellen, die einen Block brauchen, bleiben auf der Liste.
                        addiere(ziel);
                    }
                }
            }
        }

        /**
         * Adds up the amounts of equal items across places, for example two double slabs give 2 +
         * 2 = 4.
         */
        private void addiere(Bedarf ziel) {
            for (final var posten : ziel.posten()) {
                this.posten.merge(posten.item(), posten.menge(), Integer::sum);
            }
        }

        public Materialliste fertig() {
            return new Materialliste(posten, ausgelassen, abbauen, gesperrt, erledigt, gesamt);
        }
    }
}
