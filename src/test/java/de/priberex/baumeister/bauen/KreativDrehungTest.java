/*
 * Calls Bauer.zustaende and Bauer.zellen directly on a two-block plan, an x-axis log and a
 * north-facing upper stair side by side along x, to check how states and cell positions turn and
 * whether the style recolors them, depending on the plan's source.
 */
package de.priberex.baumeister.bauen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Quelle;
import de.priberex.baumeister.stil.Stil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.Registries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KreativDrehungTest {
    private static Bauplan plan(Quelle quelle) {
        return new Bauplan("t", "t", "t", quelle, 2, 1, 1,
            List.of("minecraft:oak_log[axis=x]", "minecraft:oak_stairs[facing=north,half=top]"), new int[] {0, 1});
    }

    @Test
    void zellenUndFacingsGedrehtEigeneNichtUmgefaerbt(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            var bloecke = spiel.launcher.server().overworld().registryAccess().lookupOrThrow(Registries.BLOCK);
            // Bundled plan, -1 turns, TAIGA: axis x becomes z, north becomes west and the wood
            // becomes spruce.
            List<String> z = Arrays.stream(Bauer.zustaende(bloecke, plan(Quelle.MITGELIEFERT), -1, Stil.TAIGA))
                .map(BlockStateParser::serialize).toList();
            assertEquals(List.of("minecraft:spruce_log[axis=z]",
                "minecraft:spruce_stairs[facing=west,half=top,shape=straight,waterlogged=false]"), z);
            // Own plan, two turns: north flips to south, but the blocks stay oak because own plans
            // are not recolored.
            z = Arrays.stream(Bauer.zustaende(bloecke, plan(Quelle.EIGENE), 2, Stil.TAIGA)).map(BlockStateParser::serialize).toList();
            assertEquals(List.of("minecraft:oak_log[axis=x]",
                "minecraft:oak_stairs[facing=south,half=top,shape=straight,waterlogged=false]"), z);
            List<String> zellen = new ArrayList<>();
            // With one turn, block 0 lands at dz 0 and block 1 at dz 1; with -1 they swap, so both
            // turns keep the cells at x 0 and dz 0..1.
            Bauer.zellen(plan(Quelle.EIGENE), 1, (x, y, dz, e) -> zellen.add(x + "," + dz + "=" + e));
            Bauer.zellen(plan(Quelle.EIGENE), -1, (x, y, dz, e) -> zellen.add(x + "," + dz + "=" + e));
            assertEquals(List.of("0,0=0", "0,1=1", "0,1=0", "0,0=1"), zellen);
        }
    }
}
