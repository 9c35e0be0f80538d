/*
 * Checks how Stil.fuerBiom maps biome ids to styles, and that Materialtausch keeps oak planks
 * unchanged for the plains style.
 */
package de.priberex.baumeister.stil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StilTest {
    @Test
    void stilDesBiomsUndTausch() {
        // Snowy taiga counts as snow, not taiga. An id without a namespace still matches, and null
        // falls back to EBENE.
        assertEquals(Stil.SCHNEE, Stil.fuerBiom("minecraft:snowy_taiga"));
        assertEquals(Stil.WUESTE, Stil.fuerBiom("minecraft:wooded_badlands"));
        assertEquals(Stil.SAVANNE, Stil.fuerBiom("minecraft:savanna_plateau"));
        assertEquals(Stil.TAIGA, Stil.fuerBiom("old_growth_pine_taiga"));
        assertEquals(Stil.EBENE, Stil.fuerBiom("minecraft:plains"));
        assertEquals(Stil.EBENE, Stil.fuerBiom(null));
        assertEquals("minecraft:oak_planks", Materialtausch.tausche("minecraft:oak_planks", Stil.EBENE));
    }
}
