package net.fabricmc.loader.mixin;

import net.fabricmc.loader.launch.GameLauncher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Part of the Fabric Loader stand-in: runs the client entrypoints once the client exists, before its first tick. */
@Mixin(targets = "net.minecraft.class_310")
public abstract class MinecraftClientMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void fabric$clientCreated(CallbackInfo ci) {
        GameLauncher.clientCreated();
    }
}
