/*
 * Checks the in-world preview of the held plan and its geometry builder. The rendering tests
 * reduce a frame to "rahmen" (only the 24-vertex line outline) or "geist" (the translucent block
 * layer). They expect the outline until the geometry for the current wish is ready. The direct
 * tests call VorschauRenderer.baueAusBloecken and baueFormModell, wait with join, and inspect the
 * quad count, normals and colours. plaene is also called by the menu and site renderer tests.
 */
package de.priberex.baumeister.client.vorschau;

import static de.priberex.baumeister.client.vorschau.VorschauRenderer.toene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.priberex.baumeister.Spiel;
import de.priberex.baumeister.client.vorschau.VorschauRenderer.GeisterBlock;
import de.priberex.baumeister.gelaende.Gelaendeform;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class VorschauRendererTest {
    /**
     * Opens the menu, hands over the barn and aims at 5 64 5, with a tick after each step.
     */
    static final String[] SCHEUNE = {"key g", "tick", "click 370 222", "tick", "look 5 64 5", "tick"};

    /** Eigene Pläne im Reiter „Gross“: gitter (56³, lauter einzelne Steine), riese (65³, ein Block). */
    public static void plaene(Path ordner) throws IOException {
        // Writes one plan per size n with n³ cells, a one-stone palette and a block list holding
        // positions with palette index 0.
        for (int n : new int[] {56, 65}) {
            CompoundTag plan = new CompoundTag(), stein = new CompoundTag();
            ListTag groesse = new ListTag(), palette = new ListTag(), bloecke = new ListTag();
            for (int i = 0; i < 3; i++) groesse.add(new IntTag(n));
            stein.put("Name", new StringTag("minecraft:stone"));
            palette.add(stein);
            for (int x = 0; x < n; x++) for (int y = 0; y < n; y++) for (int z = 0; z < n; z++) {
                // For 56, cells with odd x + y + z are skipped, a checkerboard that keeps 87,808
                // of 175,616 cells (0,0,0 stays, 0,0,1 goes). For 65 only the origin passes,
                // giving a single block.
                if (n == 56 ? (x + y + z) % 2 == 1 : x + y + z > 0) continue;
                CompoundTag block = new CompoundTag();
                ListTag pos = new ListTag();
                for (int v : new int[] {x, y, z}) pos.add(new IntTag(v));
                block.put("pos", pos);
                block.put("state", new IntTag(0));
                bloecke.add(block);
            }
            plan.put("size", groesse);
            plan.put("palette", palette);
            plan.put("blocks", bloecke);
            // Stored gzip-compressed under archiv/gross, with the name chosen by n.
            NbtIo.writeCompressed(plan, ordner.resolve("config/baumeister/archiv/gross/" + (n == 56 ? "gitter" : "riese") + ".nbt"));
        }
    }

    /** Zeichnet ein Bild und sagt, was die Vorschau in der Welt zeigte. */
    static String bild(Spiel spiel) {
        // Keeps only the world lines of one frame, joined with "|", so the result also shows extra
        // or missing layers.
        String welt = spiel.zeilen("frame").lines().filter(l -> l.startsWith("world ")).collect(Collectors.joining("|"));
        // Anything other than exactly one translucent layer or exactly 24 line vertices comes back
        // verbatim, so a failing assertion prints it.
        return welt.matches("world translucent_moving_block: \\d+ vertices") ? "geist"
                : welt.equals("world lines: 24 vertices") ? "rahmen" : welt;
    }

    static VorschauRenderer.Geometrie baue(BlockPos... steine) {
        // Each position becomes a grass block around origin 0 64 0, and join blocks until the
        // geometry is done.
        return VorschauRenderer.baueAusBloecken(Arrays.stream(steine)
                .map(p -> new GeisterBlock(p, Blocks.GRASS_BLOCK.defaultBlockState())).toList(), new BlockPos(0, 64, 0)).join();
    }

    static Set<Integer> farben(VorschauRenderer.Geometrie g) {
        // The distinct values of the geometry's colour array.
        return Arrays.stream(g.farbe()).boxed().collect(Collectors.toSet());
    }

    @Test
    void scheuneZeigtGeisterbildAmZiel(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen(SCHEUNE);
            // The first frame after aiming shows the outline, and the second shows the ghost.
            assertEquals("rahmen", bild(spiel));
            assertEquals("geist", bild(spiel));
        }
    }

    @Test
    void geometrieBleibtBisWunschOderModelleWechseln(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            spiel.zeilen(SCHEUNE);
            spiel.zeilen("frame", "frame");
            assertEquals("geist", bild(spiel));
            // key right changes the wish, so one outline frame appears before the ghost.
            spiel.zeilen("key right", "tick");
            assertEquals("rahmen", bild(spiel));
            assertEquals("geist", bild(spiel));
            // Going back with key left shows the ghost at once.
            spiel.zeilen("key left", "tick");
            assertEquals("geist", bild(spiel));
            // Reloading the models also drops the geometry, so it is rebuilt.
            Minecraft.getInstance().getModelManager().reload();
            assertEquals("rahmen", bild(spiel));
            assertEquals("geist", bild(spiel));
        }
    }

    @Test
    void zuGrosseOderFlaechenreichePlaeneNurAlsRahmen(@TempDir Path ordner) throws IOException {
        plaene(ordner);
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Each oversized plan, chosen on the gross tab, stays an outline over three frames.
            for (String eintrag : List.of("click 20 60", "click 20 74")) {
                spiel.zeilen("key g", "tick", "click 355 12", eintrag, "click 370 222", "tick", "look 5 64 5", "tick");
                for (int i = 0; i < 3; i++) assertEquals("rahmen", bild(spiel), eintrag);
            }
        }
    }

    @Test
    void verdeckteFlaechenFallenWeg(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Two touching cubes have 12 faces, and the two shared ones drop out, leaving 10
            // quads.
            assertEquals(10, baue(new BlockPos(0, 0, 0), new BlockPos(1, 0, 0)).vierecke());
            // Geländeformen haben keine Unterseiten.
            float[] n = VorschauRenderer.baueFormModell(Gelaendeform.HUEGEL, 20, 8).join().normale();
            // Normals are xyz triples, so index 1, 4, 7 and onward is the y part, and none may
            // equal -1.
            for (int i = 1; i < n.length; i += 3) assertNotEquals(-1f, n[i]);
        }
    }

    @Test
    void toenungNachBiomDesZiels(@TempDir Path ordner) {
        try (Spiel spiel = Spiel.starte(ordner)) {
            // Der Berg als Entwurf am Ziel in der Wüste.
            spiel.zeilen("biome minecraft:desert", "key g", "tick", "click 275 12", "click 370 222", "tick", "look 5 64 5", "tick", "frame", "frame");
            var bild = Minecraft.getInstance().renderLevel();
            // In the desert the translucent layer uses exactly one colour: toene applied to the
            // given value.
            assertEquals(Set.of(toene(0xFFBFB755)), bild.colours(RenderTypes.translucentMovingBlock()).keySet());
            // Menü-Modelle sind ungetönt und in der Farbe der Ebene.
            assertEquals(Set.of(0xFF91BD59), farben(VorschauRenderer.baueFormModell(Gelaendeform.HUEGEL, 20, 8).join()));
        }
    }
}
