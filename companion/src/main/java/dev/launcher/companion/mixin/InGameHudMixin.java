package dev.launcher.companion.mixin;

import dev.launcher.companion.HudRenderer;
import dev.launcher.companion.compat.Canvas;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the launcher's HUD overlays at the end of the regular game HUD.
 *
 * <p>Hooks {@code method_1753} (the HUD frame render) and hands the frame to {@link HudRenderer#render}.
 */
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    /**
     * TAIL runs after every vanilla HUD element, so the overlays paint on top of them.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void launcherCompanion$renderHud(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        // A new Canvas wraps this frame's context, and the client comes from the static singleton.
        HudRenderer.render(class_310.method_1551(), new Canvas(ctx));
    }
}
