/*
 * Cancels KeyboardHandler.keyPress before it runs when no screen is open, Escape is held in the
 * game window and Vorschau.escAbfangen() accepts the press, so the pause menu never opens for that
 * key event.
 */
package de.priberex.baumeister.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import de.priberex.baumeister.client.vorschau.Vorschau;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Esc im Spiel ohne offenen Bildschirm legt zuerst die Vorschau weg, statt das Pausenmenü zu öffnen. */
@Mixin(targets = "net.minecraft.client.KeyboardHandler")
abstract class EscapeMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void baumeister$escAbfangen(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // The condition reads whether Escape is down right now through the window, not which key
        // this call reports; escAbfangen runs only when the first two checks pass, because &&
        // stops early.
        if (mc.screen == null && InputConstants.isKeyDown(mc.getWindow(), InputConstants.KEY_ESCAPE)
                && Vorschau.escAbfangen()) {
            ci.cancel();
        }
    }
}
