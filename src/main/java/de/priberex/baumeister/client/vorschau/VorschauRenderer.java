/*
 * Turns blueprints, terrain forms or arbitrary block lists into flat arrays of tessellated quads,
 * then draws them as tinted translucent ghosts in the world or as models for the menu. Block lists
 * per plan, rotation and style sit in a small synchronized LRU cache. Geometry is tessellated on
 * the background executor against a GeisterWelt that answers only from a position raster, using a
 * Werkzeug snapshot taken on the render thread. Each frame, zeichne drops every cache when the
 * model set changes and reuses the last drawn geometry when the key parts match. Otherwise it asks
 * geometrie, which runs at most one build at a time and returns null until that build is
 * collected. Oversized or failed builds become empty geometry, which the blueprint path shows as a
 * wire frame.
 */
package de.priberex.baumeister.client.vorschau;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.bauen.Bauer;
import de.priberex.baumeister.bauplan.Bauplan;
import de.priberex.baumeister.bauplan.Drehung;
import de.priberex.baumeister.gelaende.Gelaendeform;
import de.priberex.baumeister.stil.Stil;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Util;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Zeichnet die Vorschau eines Bauplans oder einer Geländeform als durchscheinendes Geisterbild in
 * der Welt und baut Modelle für das Menü.
 */
public final class VorschauRenderer {

    /** Ab diesem Volumen zeigt die Vorschau nur den Rahmen. */
    public static final int MAX_VOLUMEN_BLOECKE = 64 * 64 * 64;
    /** Mehr Vierecke fasst ein Geisterbild nicht; darüber bleibt es beim Rahmen. */
    public static final int MAX_VIERECKE = 50000;

    /**
     * Answer of every raster lookup outside the placed blocks, so faces facing empty cells are not
     * culled.
     */
    private static final BlockState LUFT = Blocks.AIR.defaultBlockState();
    /** Leere Geometrie: die Vorschau zeigt dann nur den Rahmen. */
    private static final Geometrie RAHMEN = new Geometrie(new float[0], new float[0], new int[0], new float[0]);
    /** Ergebnis eines fehlgeschlagenen Menü-Modells. */
    private static final Geometrie FEHLER = new Geometrie(new float[0], new float[0], new int[0], new float[0]);

    /** Farbe des Rahmens (ARGB). */
    private static final int RAHMEN_FARBE = 0xFF66CCFF;
    private static final float RAHMEN_BREITE = 3.0f;

    /**
     * Only static members; no instances.
     */
    private VorschauRenderer() {}

    /** Ein Block der Vorschau mit seiner relativen Lage. */
    public record GeisterBlock(BlockPos relativ, BlockState zustand) {}

    /**
     * Set by each blueprint pass of zeichne and left unchanged by the form pass, so after a form
     * it still reports the last blueprint result.
     */
    public static boolean zeigtRahmen() { return zeigtRahmen; }
    private static boolean zeigtRahmen;

    /** Ob gerade eine Vorschau im Hintergrund gebaut wird. */
    public static boolean baut() {
        // True from the moment geometrie starts a job until it is collected or leeren drops it.
        return auftrag != null;
    }

    /**
     * Example: a 64x64x64 plan has exactly 262144 blocks and still gets a ghost; any larger volume
     * only gets the frame.
     */
    public static boolean nurRahmen(Bauplan plan) {
        return plan.volumen() > MAX_VOLUMEN_BLOECKE;
    }

    /**
     * Die Blöcke, die ein Gebäude in dieser Drehung und diesem Stil setzt; Luft fällt weg.
     * Das Ergebnis wird zwischengespeichert.
     */
    public static List<GeisterBlock> bloecke(Bauplan plan, int viertel, Stil stil) {
        // floorMod normalises the quarter turns, so -1 and 3 share one entry, as do 5 and 1.
        return BLOECKE.computeIfAbsent(new Schluessel(plan, Math.floorMod(viertel, 4), stil),
                VorschauRenderer::baueBloecke);
    }

    /**
     * Resolves one state per palette entry for this rotation and style, then walks every cell and
     * keeps only non-air states. The immutable copy lets several threads share the cached list.
     */
    private static List<GeisterBlock> baueBloecke(Schluessel s) {
        BlockState[] zustaende = Bauer.zustaende(BuiltInRegistries.BLOCK, s.plan(), s.viertel(), s.stil());
        List<GeisterBlock> liste = new ArrayList<>();
        // The callback gets the rotated cell coordinates and the palette index, which is read back
        // from zustaende.
        Bauer.zellen(s.plan(), s.viertel(), (dx, y, dz, eintrag) -> {
            if (!zustaende[eintrag].isAir()) {
                liste.add(new GeisterBlock(new BlockPos(dx, y, dz), zustaende[eintrag]));
            }
        });
        return List.copyOf(liste);
    }

    /** Verwirft alle zwischengespeicherten Blöcke und Geometrien. */
    public static void leeren() {
        // A background job still running at this point is abandoned: auftrag and inArbeit are
        // cleared, so its result is never stored.
        BLOECKE.clear();
        GEOMETRIEN.clear();
        inArbeit = null;
        auftrag = null;
        letzteForm = null;
        letzteFormArt = null;
        zuletzt = null;
        zuletztA = null;
        zuletztE = null;
    }

    // -------------------------------- Geist als Mesh ---------------------------------------

    /** Wie viele Block-Listen zwischengespeichert bleiben. */
    private static final int CACHE_GROESSE = 8;

    /**
     * Synchronized because bloecke is reached from background builds through baueGebaeude as well
     * as from the render thread; the LRU keeps at most eight lists.
     */
    private static final Map<Schluessel, List<GeisterBlock>> BLOECKE =
            Collections.synchronizedMap(lru(CACHE_GROESSE));

    /** Vergleicht den Bauplan und den Stil nach Identität. */
    private record Schluessel(Bauplan plan, int viertel, Stil stil) {
        /**
         * Plan and style compare by reference, so an equal but separate plan instance misses the
         * cache.
         */
        @Override public boolean equals(Object o) {
            return o instanceof Schluessel s && s.plan == plan && s.viertel == viertel && s.stil == stil;
        }
        @Override public int hashCode() {
            // The style hash stays consistent with equals, because identical objects always share
            // a hash.
            return (System.identityHashCode(plan) * 31 + viertel) * 31 + stil.hashCode();
        }
    }

    /** Die Modelle, aus denen die zwischengespeicherten Geometrien gebaut wurden. */
    private static @Nullable BlockStateModelSet gebautAus;

    /** Zeichnet die Vorschau am aktuellen Ziel: Form-Entwurf, Gebäude-Geisterbild oder nur den Rahmen. */
    public static void zeichne(LevelRenderContext context) {
        // Nothing is drawn and no state changes while the preview is inactive, has no target or no
        // level is loaded.
        Optional<BlockPos> ziel = Vorschau.ziel();
        Minecraft mc = Minecraft.getInstance();
        if (!Vorschau.aktiv() || ziel.isEmpty() || mc.level == null) return;
        // Nach einem Neuladen der Modelle sind alle Geometrien veraltet.
        BlockStateModelSet modelle = mc.getModelManager().getBlockStateModelSet();
        // The model set is compared by reference; a new instance means a reload, and cached quads
        // would point at stale models and sprites.
        if (modelle != gebautAus) {
            leeren();
            gebautAus = modelle;
        }
        // All world drawing is camera-relative, so this position is subtracted from every anchor
        // below.
        Vec3 kamera = context.levelState().cameraRenderState.pos;

        PoseStack poseStack = context.poseStack();
        MultiBufferSource.BufferSource source = context.bufferSource();
        BlockPos ursprung = ziel.get();

        // Form-Entwurf: bis die neue Geometrie fertig ist, bleibt die letzte derselben Form stehen.
        Gelaendeform form = Vorschau.form();
        if (form != null) {
            int breite = Vorschau.formBreite();
            int hoehe = Vorschau.formHoehe();
            // Only mountains depend on the target position, so other forms keep one key however
            // the target moves.
            long seed = form == Gelaendeform.BERG ? ursprung.asLong() : 0L;
            // The trifft check avoids allocating a FormSchluessel each frame when the form is
            // unchanged. The builder itself is always given the position as seed.
            Geometrie geist = trifft(form, breite, hoehe, seed, null) ? zuletzt
                    : geometrie(new FormSchluessel(form, breite, hoehe, seed),
                    werkzeug -> baueForm(werkzeug, form, breite, hoehe, ursprung.asLong(), false), mc, ursprung);
            // While a new size of the same form is still building, geometrie returns null and the
            // previous shape of that form stays on screen; switching to another form shows nothing
            // until its build finishes.
            if (geist != null) { letzteForm = geist; letzteFormArt = form; }
            else if (letzteFormArt == form) geist = letzteForm;
            // Form coordinates are centred on the target, so the ghost is anchored at the target
            // itself, not at a corner.
            if (geist != null) spiele(geist, poseStack, source, ursprung, kamera);
            return;
        }

        {
            Bauplan plan = Vorschau.plan();
            int viertel = Vorschau.viertel();
            Stil stil = Vorschau.aufgeloesterStil();
            // Width and depth after rotation: gr[0] is along x and gr[1] along z, and both feed
            // the min corner and the frame.
            int[] gr = Drehung.groesse(plan.breite(), plan.tiefe(), viertel);
            BlockPos ecke = Bauer.minEcke(ursprung, gr[0], gr[1]);

            Geometrie geist = null;
            // Oversized plans never start a background build.
            if (!nurRahmen(plan)) {
                geist = trifft(plan, viertel, 0, 0L, stil) ? zuletzt
                        : geometrie(new Schluessel(plan, viertel, stil),
                        werkzeug -> baueGebaeude(werkzeug, plan, viertel, stil, VorschauRenderer::toene), mc, ursprung);
            }
            // Noch kein Bild fertig, leer oder zu groß: dann zeigt nur der Rahmen, wo gesetzt wird.
            zeigtRahmen = geist == null || geist.vierecke() == 0;
            if (zeigtRahmen) {
                // The frame starts at the plan's lowest layer above the corner and spans the
                // rotated footprint and full plan height.
                rahmen(poseStack, source, ecke.above(plan.untersteSchicht()), gr[0], plan.hoehe(), gr[1], kamera);
            } else {
                spiele(geist, poseStack, source, ecke, kamera);
            }
            return;
        }

    }

    // Die zuletzt gezeichnete Geometrie.
    private static @Nullable Geometrie zuletzt;
    /** Die letzte fertige Form-Geometrie; sie bleibt sichtbar, solange die neue noch gebaut wird. */
    private static @Nullable Geometrie letzteForm;
    /** Zu welcher Form {@link #letzteForm} gehört. */
    private static @Nullable Gelaendeform letzteFormArt;

    /**
     * Der Schlüssel von {@link #zuletzt} in Einzelteilen, damit ein gleicher Schlüssel erkannt wird,
     * ohne jedes Bild einen neuen anzulegen.
     */
    private static @Nullable Object zuletztA;
    /**
     * Holds the quarter turn for blueprint keys and the width for form keys; zuletztC and zuletztD
     * hold height and seed for forms and are zero for blueprints.
     */
    private static int zuletztB;
    private static int zuletztC;
    private static long zuletztD;
    private static @Nullable Object zuletztE;

    /** Ob die Teile dem Schlüssel der zuletzt gezeichneten Geometrie entsprechen. */
    private static boolean trifft(Object a, int b, int c, long d, @Nullable Object e) {
        // Object parts are compared by reference, matching the identity semantics of Schluessel.
        return zuletzt != null && zuletztA == a && zuletztB == b && zuletztC == c && zuletztD == d
                && zuletztE == e;
    }

    /**
     * Unlike Schluessel this record compares by value, which suits an enum and numbers.
     */
    private record FormSchluessel(Gelaendeform form, int breite, int hoehe, long seed) {}

    /** Der Schlüssel der laufenden Arbeit. */
    private static @Nullable Object inArbeit;

    /** Die laufende Hintergrundarbeit; es läuft höchstens eine zugleich. */
    private static @Nullable CompletableFuture<Geometrie> auftrag;

    /**
     * Die fertige Geometrie zu einem Schlüssel, oder {@code null}, solange sie noch gebaut wird.
     * Ist keine Arbeit offen, wird sie im Hintergrund begonnen.
     */
    private static @Nullable Geometrie geometrie(Object schluessel, Function<Werkzeug, Geometrie> bauen,
                                                 Minecraft mc, BlockPos anker) {
        // GEOMETRIEN is not synchronized; it is only touched here on the render thread, never
        // inside the background lambda.
        Geometrie fertig = GEOMETRIEN.get(schluessel);
        // Eine bereits beantwortete Arbeit wird eingesammelt, bevor nach einer neuen gegriffen wird.
        if (fertig == null && auftrag != null && auftrag.isDone()) {
            // The finished job is stored under the key it was started for, which may differ from
            // the key asked for now. Since the job is done, getNow returns its real result or
            // RAHMEN from exceptionally.
            GEOMETRIEN.put(inArbeit, auftrag.getNow(RAHMEN));
            auftrag = null;
            inArbeit = null;
            fertig = GEOMETRIEN.get(schluessel);
        }
        if (fertig != null) {
            // Remembering the key lets the next frames skip this lookup through trifft.
            merke(schluessel, fertig);
            return fertig;
        }
        // If a job for another key is still running, nothing new starts and the request is simply
        // repeated next frame. Example: turning a plan from quarter 0 to 1 while 0 builds yields
        // null until 0 is collected, then the build for 1 starts.
        if (auftrag == null) {
            var werkzeug = Werkzeug.von(mc, anker);
            inArbeit = schluessel;
            // The Werkzeug is captured above on the render thread; only the tessellation itself
            // runs on the background executor.
            auftrag = CompletableFuture.supplyAsync(() -> bauen.apply(werkzeug), Util.backgroundExecutor())
                    .exceptionally(fehler -> {
                        Baumeister.LOGGER.warn("Vorschau konnte nicht gebaut werden", fehler);
                        return RAHMEN;
                    });
        }
        // Null both when a job was just started and when another key's job is still busy.
        return null;
    }

    /**
     * Spreads the key over the fields that trifft compares. The zeros for blueprints match the
     * constants zeichne passes for them.
     */
    private static void merke(Object schluessel, Geometrie geometrie) {
        if (schluessel instanceof Schluessel s) {
            zuletztA = s.plan();
            zuletztB = s.viertel();
            zuletztC = 0;
            zuletztD = 0L;
            zuletztE = s.stil();
        } else if (schluessel instanceof FormSchluessel f) {
            zuletztA = f.form();
            zuletztB = f.breite();
            zuletztC = f.hoehe();
            zuletztD = f.seed();
            zuletztE = null;
        }
        zuletzt = geometrie;
    }

    /**
     * Reads the blocks through the shared cache, so a menu model and a ghost of the same plan,
     * rotation and style reuse one list.
     */
    private static Geometrie baueGebaeude(Werkzeug werkzeug, Bauplan plan, int viertel, Stil stil,
                                          IntUnaryOperator toenung) {
        return ausBloecken(werkzeug, bloecke(plan, viertel, stil), toenung);
    }

    /**
     * Indexes the blocks by packed relative position so the ghost world can answer neighbour
     * queries for culling and occlusion in constant time.
     */
    private static Geometrie ausBloecken(Werkzeug werkzeug, List<GeisterBlock> bloecke, IntUnaryOperator toenung) {
        Long2ObjectOpenHashMap<BlockState> raster = new Long2ObjectOpenHashMap<>(bloecke.size());
        for (GeisterBlock g : bloecke) {
            raster.put(g.relativ().asLong(), g.zustand());
        }
        // Positions not in the list read as air, so outer faces stay visible.
        return werkzeug.tesseliere(bloecke,
                (x, y, z) -> raster.getOrDefault(BlockPos.asLong(x, y, z), LUFT), toenung);
    }

    /**
     * Tesseliert eine Geländeform. Mit {@code echt} aus Gras, Erde, Stein und Schnee, sonst nur aus
     * getöntem Gras.
     */
    private static Geometrie baueForm(Werkzeug werkzeug, Gelaendeform form, int breite, int hoehe, long seed,
                                      boolean echt) {
        // The field is treated as square: feld.length serves as both dimensions and the centre
        // index.
        int[][] feld = form.hoehenfeld(breite, hoehe, seed);
        int mitte = feld.length / 2;
        // The snow line derives from the centre column's height on mountains; for other forms it
        // can never be reached.
        int schneeAb = form == Gelaendeform.BERG ? Gelaendeform.schneeAb(feld[mitte][mitte]) : Integer.MAX_VALUE;
        BlockState gras = Blocks.GRASS_BLOCK.defaultBlockState();
        List<GeisterBlock> sichtbar = new ArrayList<>();
        for (int i = 0; i < feld.length; i++) {
            for (int k = 0; k < feld.length; k++) {
                int h = feld[i][k];
                // Nur was über die niedrigste Nachbarsäule ragt, kann sichtbar sein.
                int ab = Math.min(Math.min(saeule(feld, i - 1, k), saeule(feld, i + 1, k)),
                        Math.min(saeule(feld, i, k - 1), saeule(feld, i, k + 1)));
                // Example: height 6 with neighbours 4, 5, 6 and 3 gives ab 3, so layers 3, 4 and 5
                // are emitted and the hidden layers 0 to 2 are skipped.
                for (int y = Math.min(ab, h); y < h; y++) {
                    BlockState zustand = echt ? formMaterial(y, h, schneeAb) : gras;
                    sichtbar.add(new GeisterBlock(new BlockPos(i - mitte, y, k - mitte), zustand));
                }
            }
        }
        // Real materials keep their colours; the grass-only draft is tinted like every other
        // ghost.
        IntUnaryOperator toenung = echt ? IntUnaryOperator.identity() : VorschauRenderer::toene;
        // Unter dem Boden ist alles voll, damit keine Unterseiten entstehen.
        return werkzeug.tesseliere(sichtbar,
                (x, y, z) -> y < 0 ? gras : y < saeule(feld, x + mitte, z + mitte) ? gras : LUFT, toenung);
    }

    private static BlockState formMaterial(int y, int saeulenHoehe, int schneeAb) {
        // Example with column height 10: layer 9 is snow or grass, layers 6 to 8 are dirt, layers
        // 0 to 5 are stone.
        if (y == saeulenHoehe - 1) {
            return (saeulenHoehe >= schneeAb ? Blocks.SNOW_BLOCK : Blocks.GRASS_BLOCK).defaultBlockState();
        }
        return (y >= saeulenHoehe - 4 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    /** Höhe einer Säule; außerhalb des Feldes 0. */
    private static int saeule(int[][] feld, int i, int k) {
        // Returns zero for any index outside the square field, including negatives.
        return i >= 0 && k >= 0 && i < feld.length && k < feld.length ? feld[i][k] : 0;
    }

    /** Baut das Modell eines Gebäudes fürs Menü, ungetönt und in der Färbung der Ebene. */
    public static CompletableFuture<Geometrie> baueModell(Bauplan plan, Stil stil) {
        // The biome is looked up here on the calling thread; only the build runs in the
        // background.
        Werkzeug werkzeug = Werkzeug.mitBiom(Minecraft.getInstance(), ebene());
        // Always rotation 0 with untinted colours, unlike the world ghost.
        return imHintergrund(() -> baueGebaeude(werkzeug, plan, 0, stil, IntUnaryOperator.identity()));
    }

    /** Baut eine Geländeform fürs Menü, aus echten Materialien. */
    public static CompletableFuture<Geometrie> baueFormModell(Gelaendeform form, int breite, int hoehe) {
        Werkzeug werkzeug = Werkzeug.mitBiom(Minecraft.getInstance(), ebene());
        // Seed 0 and real materials, so the same form and size always give the same shape.
        return imHintergrund(() -> baueForm(werkzeug, form, breite, hoehe, 0L, true));
    }

    /** Ob der Bau eines Menü-Modells fehlschlug. */
    public static boolean istFehler(Geometrie g) {
        // Identity check: FEHLER and RAHMEN are both empty, but only FEHLER marks a failed menu
        // build.
        return g == FEHLER;
    }

    /** Zeichnet ein Menü-Modell im Objektraum. */
    public static void spieleModell(Geometrie g, PoseStack.Pose pose, VertexConsumer ausgabe) {
        // No camera offset here; the given pose alone places the model.
        spieleTransformiert(g, pose, ausgabe, 0f, 0f, 0f);
    }

    /** Baut im Hintergrund; bei einem Fehler kommt {@link #FEHLER} zurück. */
    private static CompletableFuture<Geometrie> imHintergrund(Supplier<Geometrie> bauen) {
        // Failures are logged and mapped to FEHLER, so callers see an empty model instead of an
        // exception.
        return CompletableFuture.supplyAsync(bauen, Util.backgroundExecutor()).exceptionally(fehler -> {
            Baumeister.LOGGER.warn("Modell für das Menü konnte nicht gebaut werden", fehler);
            return FEHLER;
        });
    }

    /** Das Ebenen-Biom für die Färbung, oder {@code null} ohne Welt. */
    private static @Nullable Holder<Biome> ebene() {
        Minecraft mc = Minecraft.getInstance();
        // Empty without a level; if the registry has no plains entry, the result is null as well,
        // and colours are then left untinted.
        return mc.level == null ? null : mc.level.registryAccess().lookupOrThrow(Registries.BIOME)
                .get(Biomes.PLAINS).map(h -> (Holder<Biome>) h).orElse(null);
    }

    private static void rahmen(PoseStack poseStack, MultiBufferSource buffer, BlockPos ecke,
                               int breite, int hoehe, int tiefe, Vec3 kamera) {
        // Shifts the frame corner into camera space like the ghost anchor in spiele.
        float x0 = (float) (ecke.getX() - kamera.x);
        float y0 = (float) (ecke.getY() - kamera.y);
        float z0 = (float) (ecke.getZ() - kamera.z);
        // Drawn with the line render type, not the translucent block type used for ghosts.
        quader(poseStack.last(), buffer.getBuffer(RenderTypes.lines()),
                x0, y0, z0, x0 + breite, y0 + hoehe, z0 + tiefe, RAHMEN_BREITE);
    }

    /** Zwölf Kanten in der Rahmenfarbe. */
    public static void quader(PoseStack.Pose pose, VertexConsumer ausgabe,
                              float x0, float y0, float z0, float x1, float y1, float z1, float linienBreite) {
        quader(pose, ausgabe, x0, y0, z0, x1, y1, z1, linienBreite, RAHMEN_FARBE);
    }

    /** …und in beliebiger Farbe. */
    public static void quader(PoseStack.Pose pose, VertexConsumer ausgabe,
                              float x0, float y0, float z0, float x1, float y1, float z1, float linienBreite, int farbe) {
        // Two loops draw the four bottom and four top edges; the four vertical edges follow,
        // twelve in all.
        for (int i = 0; i < 2; i++) {
            float y = i == 0 ? y0 : y1;
            kante(ausgabe, pose, x0, y, z0, x1, y, z0, linienBreite, farbe);
            kante(ausgabe, pose, x1, y, z0, x1, y, z1, linienBreite, farbe);
            kante(ausgabe, pose, x1, y, z1, x0, y, z1, linienBreite, farbe);
            kante(ausgabe, pose, x0, y, z1, x0, y, z0, linienBreite, farbe);
        }
        kante(ausgabe, pose, x0, y0, z0, x0, y1, z0, linienBreite, farbe);
        kante(ausgabe, pose, x1, y0, z0, x1, y1, z0, linienBreite, farbe);
        kante(ausgabe, pose, x1, y0, z1, x1, y1, z1, linienBreite, farbe);
        kante(ausgabe, pose, x0, y0, z1, x0, y1, z1, linienBreite, farbe);
    }

    private static void kante(VertexConsumer ausgabe, PoseStack.Pose pose,
                              float ax, float ay, float az, float bx, float by, float bz, float linienBreite, int farbe) {
        // Each component of the normal is the sign of the edge direction, so it points along the
        // line; a vertical edge gets 0, 1, 0 or 0, -1, 0.
        float nx = Math.signum(bx - ax);
        float ny = Math.signum(by - ay);
        float nz = Math.signum(bz - az);
        // Each edge gives exactly two vertices, one line segment.
        ausgabe.addVertex(pose, ax, ay, az).setColor(farbe).setNormal(pose, nx, ny, nz).setLineWidth(linienBreite);
        ausgabe.addVertex(pose, bx, by, bz).setColor(farbe).setNormal(pose, nx, ny, nz).setLineWidth(linienBreite);
    }

    /** Fertige Geometrien je Schlüssel. */
    private static final Map<Object, Geometrie> GEOMETRIEN = lru(3);

    /** Größe von {@link #GEOMETRIEN}. */
    private static final int GEOMETRIE_CACHE_GROESSE = 3;

    /**
     * Access-ordered LinkedHashMap that drops the least recently used entry once the size exceeds
     * the limit.
     */
    private static <K, V> Map<K, V> lru(int groesse) {
        return new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> aeltester) {
                return size() > groesse;
            }
        };
    }

    /** Tesselierte Vierecke: je Ecke Lage, UV und Farbe, je Viereck eine Normale. */
    public record Geometrie(float[] lage, float[] uv, int[] farbe, float[] normale) {
        /**
         * Derived from the normals because they hold exactly three floats per quad; positions hold
         * twelve, UVs eight and colours four per quad.
         */
        public int vierecke() { return normale.length / 3; }
    }

    /**
     * Block lookup by relative coordinates, used by the ghost world.
     */
    @FunctionalInterface
    private interface Raster {
        BlockState an(int x, int y, int z);
    }

    /**
     * Was zum Tesselieren gebraucht wird: auf dem Render-Thread erfasst, damit der Bau im
     * Hintergrund laufen kann.
     */
    private record Werkzeug(BlockStateModelSet modelle, BlockColors farben, boolean umgebungsverdeckung,
                            @Nullable Holder<Biome> biom) {
        /**
         * Tints with the biome at the anchor, or leaves colours untinted without a level.
         */
        static Werkzeug von(Minecraft mc, BlockPos anker) {
            return mitBiom(mc, mc.level == null ? null : mc.level.getBiome(anker));
        }

        static Werkzeug mitBiom(Minecraft mc, @Nullable Holder<Biome> biom) {
            // Reads the current models, block colours and ambient occlusion setting once, so a
            // background build sees one consistent snapshot.
            return new Werkzeug(mc.getModelManager().getBlockStateModelSet(), mc.getBlockColors(),
                    mc.options.ambientOcclusion().get(), biom);
        }

        Geometrie tesseliere(List<GeisterBlock> bloecke, Raster raster, IntUnaryOperator toenung) {
            // A fresh renderer per build keeps parallel builds apart.
            var renderer = new ModelBlockRenderer(umgebungsverdeckung, true, farben);
            BlockAndTintGetter welt = new GeisterWelt(raster, biom);
            Sammler sammler = new Sammler(toenung);
            for (GeisterBlock g : bloecke) {
                // Stops feeding blocks once the quad limit is passed; the result then becomes
                // RAHMEN.
                if (sammler.voll()) break;
                // Nur Blöcke mit Modell werden tesseliert.
                var zustand = g.zustand();
                // Skips blocks whose shape is not a baked model.
                if (zustand.getRenderShape() != RenderShape.MODEL) continue;
                var p = g.relativ();
                // The relative position is used as offset, world position and seed source, so
                // random model variants depend on it.
                renderer.tesselateBlock(sammler, p.getX(), p.getY(), p.getZ(), welt, p,
                        zustand, modelle.get(zustand), zustand.getSeed(p));
            }
            return sammler.fertig();
        }
    }

    /**
     * Receives every quad the model renderer emits and flattens it into growable primitive lists,
     * applying the tint per corner.
     */
    private static final class Sammler implements BlockQuadOutput {
        private final IntUnaryOperator toenung;
        private final FloatArrayList lage = new FloatArrayList();
        private final FloatArrayList uv = new FloatArrayList();
        private final IntArrayList farbe = new IntArrayList();
        private final FloatArrayList normale = new FloatArrayList();
        /**
         * Counts every offered quad, including those dropped over the limit, so voll stays true
         * once crossed.
         */
        private int vierecke;

        Sammler(IntUnaryOperator toenung) {
            this.toenung = toenung;
        }

        boolean voll() {
            return vierecke > MAX_VIERECKE;
        }

        @Override
        public void put(float x, float y, float z, BakedQuad quad, QuadInstance instanz) {
            // Over the limit the quad is counted but not stored.
            if (++vierecke > MAX_VIERECKE) return;
            for (int ecke = 0; ecke < 4; ecke++) {
                Vector3fc p = quad.position(ecke);
                lage.add(p.x() + x);
                lage.add(p.y() + y);
                lage.add(p.z() + z);
                // Both texture coordinates are packed into one long per corner and split here.
                long packed = quad.packedUV(ecke);
                uv.add(UVPair.unpackU(packed));
                uv.add(UVPair.unpackV(packed));
                // Die Tönung wird einmal beim Bauen eingerechnet, nicht bei jedem Bild.
                farbe.add(toenung.applyAsInt(instanz.getColor(ecke)));
            }
            // One normal per quad from its facing direction, which assumes flat faces.
            Vector3fc n = quad.direction().getUnitVec3f();
            normale.add(n.x());
            normale.add(n.y());
            normale.add(n.z());
        }

        Geometrie fertig() {
            // An overflowing build returns the empty RAHMEN instance rather than partial geometry.
            if (voll()) return RAHMEN;
            return new Geometrie(lage.toFloatArray(), uv.toFloatArray(), farbe.toIntArray(), normale.toFloatArray());
        }
    }

    /** Tönt eine Farbe bläulich und macht sie halb durchsichtig. */
    static int toene(int argb) {
        // Example: opaque white 0xFFFFFFFF gives red 178, green 216 and blue 229 plus 60 capped at
        // 255, so 0x80B2D8FF; the input alpha is always replaced by 0x80.
        int r = ((argb >> 16) & 0xff) * 7 / 10;
        int g = ((argb >> 8) & 0xff) * 85 / 100;
        int b = Math.min(0xff, ((argb & 0xff) * 9 / 10) + 60);
        return 0x80000000 | (r << 16) | (g << 8) | b;
    }

    /** Baut das Geisterbild beliebiger Blöcke im Hintergrund; bei einem Fehler kommt {@link #RAHMEN} zurück. */
    public static CompletableFuture<Geometrie> baueAusBloecken(List<GeisterBlock> bloecke, BlockPos anker) {
        // Captured on the calling thread, with the biome taken at the anchor.
        Werkzeug werkzeug = Werkzeug.von(Minecraft.getInstance(), anker);
        // Runs independently of the single-job logic in geometrie and the caches.
        return CompletableFuture.supplyAsync(() -> ausBloecken(werkzeug, bloecke, VorschauRenderer::toene), Util.backgroundExecutor())
                .exceptionally(fehler -> {
                    Baumeister.LOGGER.warn("Geisterbild konnte nicht gebaut werden", fehler);
                    return RAHMEN;
                });
    }

    /** Zeichnet eine Geometrie an einem Anker in der Welt. */
    public static void spieleBei(Geometrie g, PoseStack poseStack, MultiBufferSource buffer, BlockPos anker, Vec3 kamera) {
        spiele(g, poseStack, buffer, anker, kamera);
    }

    private static void spiele(Geometrie g, PoseStack poseStack, MultiBufferSource buffer, BlockPos anker, Vec3 kamera) {
        // Empty geometry, as from RAHMEN or FEHLER, draws nothing.
        if (g.vierecke() == 0) return;
        // Same translucent render type for every ghost, so the alpha set by toene takes effect.
        var ausgabe = buffer.getBuffer(RenderTypes.translucentMovingBlock());
        var pose = poseStack.last();
        var matrix = pose.pose();
        // Versatz des Ankers relativ zur Kamera.
        float ox = (float) (anker.getX() - kamera.x);
        float oy = (float) (anker.getY() - kamera.y);
        float oz = (float) (anker.getZ() - kamera.z);

        float[] lage = g.lage();
        float[] uv = g.uv();
        int[] farbe = g.farbe();
        float[] normale = g.normale();
        // Bei einer Einheitsmatrix geht es ohne Transformation.
        if ((matrix.properties() & Matrix4f.PROPERTY_IDENTITY) != 0) {
            // Fast path: with an identity pose the camera offset is the only transform needed.
            for (int q = 0; q < g.vierecke(); q++) {
                float nx = normale[q * 3];
                float ny = normale[q * 3 + 1];
                float nz = normale[q * 3 + 2];
                // Corner e of quad q uses index e*3 for position, e*2 for UV and e for colour.
                for (int e = q * 4; e < q * 4 + 4; e++) {
                    ausgabe.addVertex(lage[e * 3] + ox, lage[e * 3 + 1] + oy, lage[e * 3 + 2] + oz,
                            farbe[e], uv[e * 2], uv[e * 2 + 1], OverlayTexture.NO_OVERLAY, 0xF000F0, nx, ny, nz);
                }
            }
        } else {
            spieleTransformiert(g, pose, ausgabe, ox, oy, oz);
        }
    }

    /**
     * Shared scratch vectors reused for every vertex to avoid allocation; calls must therefore
     * stay on one thread.
     */
    private static final Vector3f LAGE = new Vector3f();
    private static final Vector3f NORMALE = new Vector3f();

    private static void spieleTransformiert(Geometrie g, PoseStack.Pose pose, VertexConsumer ausgabe,
                                            float ox, float oy, float oz) {
        var matrix = pose.pose();
        float[] lage = g.lage();
        float[] uv = g.uv();
        int[] farbe = g.farbe();
        float[] normale = g.normale();
        var p = LAGE;
        var n = NORMALE;
        for (int q = 0; q < g.vierecke(); q++) {
            // The normal goes through the pose's normal matrix, so rotation and scale in the pose
            // also turn the shading direction.
            pose.transformNormal(normale[q * 3], normale[q * 3 + 1], normale[q * 3 + 2], n);
            for (int e = q * 4; e < q * 4 + 4; e++) {
                // The offset is added before the matrix, so the anchor moves with the model's
                // transform.
                matrix.transformPosition(lage[e * 3] + ox, lage[e * 3 + 1] + oy, lage[e * 3 + 2] + oz, p);
                ausgabe.addVertex(p.x(), p.y(), p.z(), farbe[e], uv[e * 2], uv[e * 2 + 1],
                        OverlayTexture.NO_OVERLAY, 0xF000F0, n.x(), n.y(), n.z());
            }
        }
    }

    // -------------------------------- Geisterwelt --------------------------------------------

    /** Eine Welt nur aus dem Raster, für Verdeckung und Färbung beim Tesselieren. */
    private record GeisterWelt(Raster raster, @Nullable Holder<Biome> biom) implements BlockAndTintGetter {
        /**
         * Fixed directional shading, independent of any real level.
         */
        @Override
        public CardinalLighting cardinalLighting() {
            return CardinalLighting.DEFAULT;
        }

        @Override
        public LevelLightEngine getLightEngine() {
            // No light data: the ghost world lights nothing on its own.
            return LevelLightEngine.EMPTY;
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver farbe) {
            // Without a biome every tint returns -1, all bits set, so tinted faces keep their
            // texture colour.
            return biom == null ? -1 : farbe.getColor(biom.value(), pos.getX(), pos.getZ());
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            // Ghost blocks never have block entities.
            return null;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            return raster.an(pos.getX(), pos.getY(), pos.getZ());
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Fluid comes from the rastered block state, so waterlogged states keep their fluid.
            return getBlockState(pos).getFluidState();
        }

        @Override
        public int getHeight() {
            // The range from -2048 to 2047 covers relative coordinates far below and above the
            // anchor, including the ground under forms.
            return 4096;
        }

        @Override
        public int getMinY() {
            return -2048;
        }
    }
}
