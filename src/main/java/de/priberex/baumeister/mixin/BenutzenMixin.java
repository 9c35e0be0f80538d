/*
 * Cancels Minecraft.startUseItem before it runs whenever Vorschau.sperrtBenutzen() returns true,
 * so pressing the use key then does nothing on the game's side.
 */
package de.priberex.baumeister.mixin;

import de.priberex.baumeister.client.vorschau.Vorschau;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Solange ein Plan in der Hand liegt, gehört die Benutzen-Taste der Vorschau. */
@Mixin(Minecraft.class)
abstract class BenutzenMixin {
    /**
     * Injecting at HEAD with cancellable set puts the check ahead of all use handling, and
     * cancel() returns from the method at once.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void baumeister$benutzenSperren(CallbackInfo ci) {
        if (Vorschau.sperrtBenutzen()) ci.cancel();
    }
}
