package de.priberex.baumeister.survival;

import java.util.List;

/**
 * Wie ein Palettenblock in Survival beschafft wird.
 *
 * @param art Beschaffungsweise
 * @param block Block-ID mit Namensraum
 * @param posten benötigte Items (nur bei {@link Art#KOSTET})
 */
public record Bedarf(Art art, String block, List<Posten> posten) {
    /**
     * Copies the list, so later changes to the caller's list do not reach this record, and a null
     * list is refused.
     */
    public Bedarf {
        posten = List.copyOf(posten);
    }
}
