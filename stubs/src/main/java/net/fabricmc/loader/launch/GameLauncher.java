package net.fabricmc.loader.launch;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Part of the Fabric Loader stand-in: the launcher. Finds the mods, applies their mixins with the real
 * Mixin and starts the game through the weaving class loader; the client entrypoints run from the
 * loader's own mixin once the client exists.
 */
public final class GameLauncher {

    private static ClassLoader gameLoader;

    private GameLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = boot();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.Main", true, loader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException error) {
            throw error.getCause();
        }
    }

    /** Boots Mixin once per JVM and gives the class loader that weaves the game and the mods. */
    public static synchronized ClassLoader boot() throws Exception {
        if (gameLoader != null) return gameLoader;
        ClassLoader parent = GameLauncher.class.getClassLoader();
        FabricLoader.getInstance().discover(parent);
        MixinBootstrap.init();
        Mixins.addConfiguration("fabricloader.mixins.json");
        for (String config : FabricLoader.getInstance().mixinConfigs()) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinServiceStandIn.enterDefaultPhase();
        MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
        gameLoader = new WeavingClassLoader(parent, service.createTransformer());
        return gameLoader;
    }

    static ClassLoader gameLoader() {
        return gameLoader;
    }

    /** Called by the loader's mixin at the end of the client's constructor. */
    public static void clientCreated() {
        FabricLoader.getInstance().invokeClientEntrypoints(gameLoader);
    }
}
