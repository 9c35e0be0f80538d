package de.priberex.baumeister.survival;

/** Bestimmt den Status einer Stelle aus ihrem Ziel und dem, was dort steht. */
public final class Stellenpruefung {

    private Stellenpruefung() {}

    /**
     * Benotet eine Stelle.
     *
     * @param ziel Bedarf der Stelle
     * @param istBlock Block dort ({@code null} gilt als Luft)
     * @param istLeer ob die Stelle leer ist
     * @param istRaeumbar ob der Block dort geräumt werden darf
     * @return der Status
     */
    public static Status pruefe(Bedarf ziel, String istBlock, boolean istLeer, boolean istRaeumbar) {
        // An empty place with a LUFT target is done. For a block target, a matching block is
        // checked first, so an empty place only counts as missing when the target is not air.
        return switch (ziel.art()) {
            case LUFT ->
                    istLeer
                            ? Status.ERLEDIGT
                            : (istRaeumbar
                                    ? Status.ABBAUEN
                                    : Status.GESPERRT);
            // Liquids and left-out blocks are never checked against the world.
            case FLUESSIG, AUSGELASSEN -> Status.ERLEDIGT;
            case TEIL, KOSTET ->
                    Zuordnung.passt(ziel.block(), istBlock)
                            ? Status.ERLEDIGT
                            : (istLeer
                                    ? Status.FEHLT
                                    : (istRaeumbar
                                            ? Status.FALSCH
                                            : Status.GESPERRT));
        };
    }
}
