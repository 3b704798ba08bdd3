/*
 * After each client tick ends, passes the client to the mod's onClientTick when a mod instance
 * exists.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.CompanionMod;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the client end-of-tick and forwards it to the mod.
 */
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "method_1574", at = @At("TAIL"))
    private void launcherCompanion$onTick(CallbackInfo ci) {
        CompanionMod mod = CompanionMod.instance();
        // The double cast lets the mixin refer to its target instance. Ticks are skipped while
        // instance() returns null.
        if (mod != null) mod.onClientTick((class_310) (Object) this);
    }
}
