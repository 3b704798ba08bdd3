/*
 * Injects into the renderer at three points. The hand pass calls RenderState.handStart at entry
 * and handEnd on return, so RenderState can track hand drawing. View bobbing is cancelled when
 * skipBob is true. The computed field of view is multiplied by fovScale.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.RenderState;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per-frame first-person tuning via the renderer's {@code renderHand} / {@code bobView} / {@code getFov}:
 * brackets hand rendering, optionally skips view bobbing and scales the field of view.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Inject(method = "method_3172", at = @At("HEAD"))
    private void launcherCompanion$handStart(class_4184 camera, float tickDelta, Matrix4f projection, CallbackInfo ci) {
        RenderState.handStart();
    }

    /**
     * RETURN fires before every return of the method, so each normal exit pairs the earlier
     * handStart with a handEnd.
     */
    @Inject(method = "method_3172", at = @At("RETURN"))
    private void launcherCompanion$handEnd(class_4184 camera, float tickDelta, Matrix4f projection, CallbackInfo ci) {
        RenderState.handEnd();
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$bobView(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (RenderState.skipBob()) ci.cancel();
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void launcherCompanion$getFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        double scale = RenderState.fovScale();
        // A scale of exactly 1.0 leaves the result untouched; for example, base 70 with scale 0.5
        // returns 35.
        if (scale != 1.0) cir.setReturnValue(cir.getReturnValue() * scale);
    }
}
