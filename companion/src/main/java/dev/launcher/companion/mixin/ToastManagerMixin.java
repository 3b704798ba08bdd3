package dev.launcher.companion.mixin;

import dev.launcher.companion.CompanionMod;

import net.minecraft.class_368;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In quiet mode, drops the game's toasts while still letting the mod's own toasts through.
 */
@Mixin(class_374.class)
public abstract class ToastManagerMixin {
    @Inject(method = "method_1999", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$filter(class_368 toast, CallbackInfo ci) {
        CompanionMod mod = CompanionMod.instance();
        // With no mod instance or quiet mode off, every toast passes through unchanged.
        if (mod != null && mod.config().quietGame) {
            if (CompanionMod.isOwnToast()) return;  // the mod's own toasts pass
            // Cancelling at HEAD means the toast is never queued or shown.
            ci.cancel();
        }
    }
}
