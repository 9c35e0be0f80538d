/*
 * Sets up the client side of the mod: key mappings in one category, a handler for each client
 * tick, world and HUD renderers, receivers for server payloads, and cleanup when the player
 * disconnects. Each tick first updates the lock on the use key, then cancels the preview when
 * there is no player, and then drains the click queue of every key, so a press made while a screen
 * is open or the preview is inactive is thrown away instead of waiting. Payload receivers pass
 * their data straight to ClientArchiv and ClientBaustellen. The disconnect handler clears those
 * stores along with the preview state.
 */
package de.priberex.baumeister.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import de.priberex.baumeister.Baumeister;
import de.priberex.baumeister.client.baustelle.ClientBaustellen;
import de.priberex.baumeister.client.baustelle.GeisterRenderer;
import de.priberex.baumeister.client.menue.GebaeudeBildschirm;
import de.priberex.baumeister.client.menue.ModellRenderer;
import de.priberex.baumeister.client.vorschau.Vorschau;
import de.priberex.baumeister.client.vorschau.VorschauHud;
import de.priberex.baumeister.client.vorschau.VorschauRenderer;
import de.priberex.baumeister.netz.ArchivPayload;
import de.priberex.baumeister.netz.BaustelleBloeckePayload;
import de.priberex.baumeister.netz.BaustelleDetailsPayload;
import de.priberex.baumeister.netz.BaustelleEntferntPayload;
import de.priberex.baumeister.netz.BaustellenPayload;
import de.priberex.baumeister.netz.KostenPayload;
import de.priberex.baumeister.netz.RueckgaengigPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class BaumeisterClient implements ClientModInitializer {

    /**
     * Static fields are initialized in source order, so this category must be declared before the
     * mappings below that use it.
     */
    private static final KeyMapping.Category KATEGORIE = KeyMapping.Category.register(
            Baumeister.id("baumeister"));

    /**
     * Each mapping is registered with Fabric in its own static initializer, so loading this class
     * registers all seven; the GLFW key is only the default.
     */
    public static final KeyMapping DREHEN_RECHTS = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.drehen_rechts", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, KATEGORIE));
    public static final KeyMapping DREHEN_LINKS = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.drehen_links", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, KATEGORIE));
    public static final KeyMapping HOEHER = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.hoeher", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_PAGE_UP, KATEGORIE));
    public static final KeyMapping TIEFER = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.tiefer", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_PAGE_DOWN, KATEGORIE));
    /** Standardtaste G, in den Steuerungseinstellungen frei belegbar. */
    public static final KeyMapping MENUE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.menue", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, KATEGORIE));
    /** Standardtaste Y, zusammen mit Strg wird ein Rückgängig an den Server geschickt. */
    public static final KeyMapping RUECKGAENGIG = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.rueckgaengig", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, KATEGORIE));
    /** Standardtaste H, schaltet die grauen Baustellen-Geisterbilder um. */
    public static final KeyMapping GEISTER = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.baumeister.geister", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, KATEGORIE));

    @Override
    public void onInitializeClient() {
        // Runs at the start of the tick, so the clicks drained in tick are already gone from each
        // queue when the game handles its own keys later in that tick.
        ClientTickEvents.START_CLIENT_TICK.register(BaumeisterClient::tick);

        // Registers a factory that builds a ModellRenderer from the buffer source of the render
        // context it is given.
        PictureInPictureRendererRegistry.register(
                context -> new ModellRenderer(context.bufferSource()));

        // Both world renderers hang on the same event; they run in the order registered here,
        // ghosts first and then the preview.
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(GeisterRenderer::zeichne);
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(VorschauRenderer::zeichne);
        // Attached before the chat layer, so chat is drawn on top of the hint.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Baumeister.id("vorschau_hinweis"), VorschauHud::zeichne);

        // The neu flag tells ClientArchiv whether to start a new collection or to append to the
        // plans already received.
        ClientPlayNetworking.registerGlobalReceiver(ArchivPayload.TYPE,
                (payload, context) -> ClientArchiv.empfange(payload.neu(), payload.plaene()));
        ClientPlayNetworking.registerGlobalReceiver(BaustellenPayload.TYPE,
                (payload, context) -> ClientBaustellen.empfangeUebersicht(payload.alle()));
        ClientPlayNetworking.registerGlobalReceiver(BaustelleBloeckePayload.TYPE,
                (payload, context) -> ClientBaustellen.empfangeBloecke(payload));
        ClientPlayNetworking.registerGlobalReceiver(BaustelleEntferntPayload.TYPE,
                (payload, context) -> ClientBaustellen.entferne(payload.id()));
        ClientPlayNetworking.registerGlobalReceiver(BaustelleDetailsPayload.TYPE,
                (payload, context) -> ClientBaustellen.empfangeDetails(payload));
        ClientPlayNetworking.registerGlobalReceiver(KostenPayload.TYPE,
                (payload, context) -> ClientBaustellen.empfangeKosten(payload));

        // After leeren, ClientArchiv has no state, so its readers fall back to the local archive
        // until a server sends an archive again.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientArchiv.leeren();
            ClientBaustellen.leeren();
            Vorschau.abbrechen();
            VorschauRenderer.leeren();
        });
    }

    /**
     * Called once per client tick; every key queue is drained even when nothing may act on it.
     */
    private static void tick(Minecraft mc) {
        // Sperre der Benutzen-Taste anhand von Benutzen und Esc prüfen
        Vorschau.pruefeSperre(mc.options.keyUse.isDown(),
                InputConstants.isKeyDown(mc.getWindow(), InputConstants.KEY_ESCAPE));

        // Verbindung verlassen? Dann gibt es auch keine Vorschau mehr
        if (mc.player == null) {
            // The lock check above still runs without a player, but nothing after this point does.
            Vorschau.abbrechen();
            return;
        }

        // Die Menütaste öffnet das Gebäude-Menü, solange kein anderer Bildschirm offen ist
        while (MENUE.consumeClick()) {
            // A menu press made while another screen is open is consumed and lost.
            if (mc.screen == null) {
                mc.setScreen(new GebaeudeBildschirm());
            }
        }

        // Read after the menu may have opened, so the remaining keys in the same tick already
        // count as blocked by that new screen.
        boolean frei = mc.screen == null;

        // Geisterbilder an oder aus, nicht bei gehaltener Debug-Taste (F3).
        while (GEISTER.consumeClick()) {
            // Holding the debug modifier ignores the press, so F3 plus H does not also toggle the
            // ghosts.
            if (frei && !mc.options.keyDebugModifier.isDown()) {
                ClientEinstellungen.umschalten();
                // The new state is shown right away in the overlay message above the hotbar.
                mc.gui.setOverlayMessage(ClientEinstellungen.geisterSichtbar()
                        ? Component.translatableWithFallback("hud.baumeister.geister_an",
                        "Baustellen-Geisterbilder: an")
                        : Component.translatableWithFallback("hud.baumeister.geister_aus",
                        "Baustellen-Geisterbilder: aus"), false);
            }
        }
        // Runs on every tick with a player, whether or not a screen is open or the preview is
        // active.
        GeisterRenderer.tick(mc);

        // Strg plus die Rückgängig-Taste schickt ein Rückgängig an den Server. Die Taste allein
        // bleibt wirkungslos.
        while (RUECKGAENGIG.consumeClick()) {
            // Needs both a free screen and a held modifier; Y alone is consumed and does nothing.
            if (frei && strgGehalten(mc.getWindow())) {
                // If the server cannot receive this payload, the press is dropped without any
                // message.
                if (ClientPlayNetworking.canSend(RueckgaengigPayload.TYPE)) {
                    ClientPlayNetworking.send(new RueckgaengigPayload());
                }
            }
        }

        // Pfeiltasten und Bild rauf/runter gehören uns nur im Platzierungsmodus und nur ohne
        // offenen Bildschirm.
        boolean aktiv = Vorschau.aktiv() && frei;

        // Drehen und Höhe fein einstellen. Verbraucht wird, was gedrückt wurde, auch wenn die
        // Vorschau nicht aktiv ist, damit kein Tastendruck später für Überraschungen sorgt.
        while (DREHEN_RECHTS.consumeClick()) {
            // Each queued press turns one step, so two presses in one tick call drehen(1) twice.
            if (aktiv) Vorschau.drehen(1);
        }
        while (DREHEN_LINKS.consumeClick()) {
            if (aktiv) Vorschau.drehen(-1);
        }
        while (HOEHER.consumeClick()) {
            // Height works the same way, one step per press, upward with 1 and downward with -1.
            if (aktiv) Vorschau.hoehe(1);
        }
        while (TIEFER.consumeClick()) {
            if (aktiv) Vorschau.hoehe(-1);
        }
        // If the preview is inactive or a screen is open, the use key's clicks stay queued for the
        // game's normal handling.
        if (!aktiv) return;

        // Ziel aktualisieren
        Vorschau.aktualisiereZiel();
        // The target is refreshed before platzieren, so a click in this tick places at the current
        // aim.
        Vorschau.tickKosten();

        // Platzieren: betätigt der Spieler den Benutzen Knopf (Rechtsklick)
        boolean geklickt = false;
        // Every queued use click is drained, but there is at most one placement per tick; three
        // clicks in one tick still call platzieren once.
        while (mc.options.keyUse.consumeClick()) {
            geklickt = true;
        }
        if (geklickt) Vorschau.platzieren();
    }

    /**
     * Strg links oder rechts, oder die linke bzw. rechte Super-Taste.
     */
    private static boolean strgGehalten(Window fenster) {
        // The Super keys count as well, which covers the Command keys on macOS.
        return InputConstants.isKeyDown(fenster, InputConstants.KEY_LCONTROL)
                || InputConstants.isKeyDown(fenster, InputConstants.KEY_RCONTROL)
                || InputConstants.isKeyDown(fenster, GLFW.GLFW_KEY_LEFT_SUPER)
                || InputConstants.isKeyDown(fenster, GLFW.GLFW_KEY_RIGHT_SUPER);
    }
}
