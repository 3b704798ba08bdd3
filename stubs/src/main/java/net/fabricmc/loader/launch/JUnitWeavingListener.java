package net.fabricmc.loader.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Part of the Fabric Loader stand-in: tests load through the weaving class loader, so they see the woven classes. */
public final class JUnitWeavingListener implements LauncherSessionListener {

    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(GameLauncher.boot());
        } catch (Exception error) {
            throw new IllegalStateException("Mixin did not start", error);
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
