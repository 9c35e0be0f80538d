package de.priberex.baumeister.survival;

/** Wie ein Block in Survival beschafft wird. */
public enum Art {
    /** Luft: die Stelle muss nur leer sein, nichts wird gebraucht. */
    LUFT,
    /** Wasser, Lava oder Blasensäule: gilt stets als erledigt. */
    FLUESSIG,
    /** In Survival nicht zu beschaffen (Grundgestein, Spawner …) oder Item unbekannt. */
    AUSGELASSEN,
    /** Zweiter Teil eines mehrteiligen Blocks (obere Hälfte, Kopfteil …). */
    TEIL,
    /** Kostet die Items seiner Posten. */
    KOSTET
}
