package de.priberex.baumeister.client.menue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.priberex.baumeister.client.vorschau.VorschauRenderer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jspecify.annotations.Nullable;

/**
 * Die dreidimensionale Vorschau im Menü als Render-State mit Umweg über eine Textur. Inhalt steht in
 * {@link de.priberex.baumeister.client.vorschau.VorschauRenderer#spieleModell}.
 */
public class ModellRenderer extends PictureInPictureRenderer<ModellRenderer.Zustand> {

    /**
     * Was gerade auf ein Rechteck der Schnittstelle soll. Steht das Modell schon in der Geometrie, wird es gezeichnet, sonst der Umriss.
     */
    public record Zustand(
        VorschauRenderer.@Nullable Geometrie geometrie, float ecke0X, float ecke0Y, float ecke0Z, float breite, float hoehe, float tiefe,
        float winkel, int x0, int y0, int x1, int y1, float scale, @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds
    ) implements PictureInPictureRenderState {

        public Zustand(VorschauRenderer.@Nullable Geometrie geometrie, float ecke0X, float ecke0Y, float ecke0Z, float breite, float hoehe, float tiefe,
                       float winkel, int x0, int y0, int x1, int y1, float scale) {
            // Without a scissor area the bounds come straight from the rectangle corners, so the
            // preview is never clipped.
            this(
                geometrie, ecke0X, ecke0Y, ecke0Z, breite, hoehe, tiefe, winkel, x0, y0, x1, y1, scale, null,
                PictureInPictureRenderState.getBounds(x0, y0, x1, y1, null)
            );
        }

    }

    /** Wie schräg der Blick von oben kommt. */
    private static final float NEIGUNG_GRAD = 28f;
    private static final float RAHMEN_BREITE = 2f;

    /**
     * Der Maßstab, mit dem ein Körper voll in ein Rechteck passt: die Breite wird über die Grundflächendiagonale gemessen, die Höhe aus
     * Körperhöhe und Diagonale unter der Neigung.
     */
    public static float masstab(float breite, float hoehe, float tiefe, int bereichBreite, int bereichHoehe) {
        // Worked numbers: for a body 4 wide, 3 deep and 2 high the diagonal is 5, and the view
        // height is 2·cos 28° + 5·sin 28° ≈ 1.77 + 2.35 ≈ 4.11.
        double neigung = Math.toRadians(NEIGUNG_GRAD);
        double diagonale = Math.sqrt(breite * breite + tiefe * tiefe);
        double ansichtHoehe = hoehe * Math.cos(neigung) + diagonale * Math.sin(neigung);
        // The smaller of the two ratios wins, so the body fits both ways; a body with zero size
        // gives an infinite scale.
        return (float) Math.min(bereichBreite / diagonale, bereichHoehe / ansichtHoehe);
    }

    public ModellRenderer(MultiBufferSource.BufferSource bufferSource) {
        super(bufferSource);
    }

    @Override
    public Class<Zustand> getRenderStateClass() {
        return Zustand.class;
    }

    @Override
    protected void renderToTexture(Zustand zustand, PoseStack poseStack) {
        // The rotations apply in the reverse order of the calls: spin about the vertical axis
        // first, then tilt, then turn upright.
        poseStack.mulPose(Axis.ZP.rotation((float) Math.PI)); // Bild aufrecht stellen
        poseStack.mulPose(Axis.XP.rotationDegrees(-NEIGUNG_GRAD)); // schräg von oben
        poseStack.mulPose(Axis.YP.rotationDegrees(zustand.winkel()));
        // Moves the centre of the body to the origin, so the rotations turn it about its own
        // middle.
        poseStack.translate(
            -(zustand.ecke0X() + zustand.breite() / 2f), -(zustand.ecke0Y() + zustand.hoehe() / 2f),
            -(zustand.ecke0Z() + zustand.tiefe() / 2f)
        );

        VorschauRenderer.Geometrie geometrie = zustand.geometrie();
        // An empty geometry with no quads falls back to the outline as well, so the rectangle is
        // never blank.
        if (geometrie != null && geometrie.vierecke() > 0) {
            VorschauRenderer.spieleModell(geometrie, poseStack.last(), bufferSource.getBuffer(RenderTypes.cutoutMovingBlock()));
        } else {
            float x0 = zustand.ecke0X(), y0 = zustand.ecke0Y(), z0 = zustand.ecke0Z();
            VorschauRenderer.quader(
                poseStack.last(), bufferSource.getBuffer(RenderTypes.lines()), x0, y0, z0,
                x0 + zustand.breite(), y0 + zustand.hoehe(), z0 + zustand.tiefe(), RAHMEN_BREITE
            );
        }
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        // Puts the origin at the vertical middle of the texture, matching the centring done by the
        // translation above.
        return height / 2f;
    }

    @Override
    protected String getTextureLabel() {
        return "baumeister model";
    }

}
