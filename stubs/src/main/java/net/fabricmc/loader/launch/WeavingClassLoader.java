package net.fabricmc.loader.launch;

import java.io.IOException;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Part of the Fabric Loader stand-in: loads the game's and the mods' classes itself, passing their
 * bytes through Mixin; everything else comes from the parent.
 */
final class WeavingClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    WeavingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only these two prefixes pass through Mixin, so a mixin aimed at any other class is never
        // applied, whereas Fabric Loader also weaves mod classes.
        if (!name.startsWith("net.minecraft.") && !name.startsWith("dev.launcher.")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, MixinServiceStandIn.classBytes(name));
                } catch (IOException error) {
                    throw new ClassNotFoundException(name, error);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }
}
