/*
 * Injects into class_329's method_1753 and passes the result of class_310.method_1551() and the
 * frame's draw context, wrapped in a Canvas, to HudRenderer.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.HudRenderer;
import dev.launcher.companion.compat.Canvas;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the HUD each frame at the end of the vanilla in-game HUD render.
 */
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    /**
     * TAIL runs this before method_1753 returns, after all its own drawing.
     */
    @Inject(
            method = "method_1753",
            at = @At("TAIL")
    )
    private void launcherCompanion$renderHud(class_332 drawContext, float tickDelta, CallbackInfo ci) {
        // A fresh Canvas wraps each frame's draw context for HudRenderer.
        HudRenderer.render(class_310.method_1551(), new Canvas(drawContext));
    }
}
