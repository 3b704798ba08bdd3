package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

/**
 * Minecraft stand-in: MinecraftClient. Runs 20 ticks a second and draws each frame (world view, HUD,
 * screen) into an image; holds the window, the screens, the world with its player and the connection.
 */
public class class_310 {
    private static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309(this);
    public volatile class_437 field_1755;
    public volatile class_746 field_1724;
    public volatile class_638 field_1687;
    private volatile class_642 serverEntry;
    private volatile class_634 networkHandler;
    private boolean singleplayer;
    private final UUID profileId = UUID.randomUUID();
    private final class_374 toasts = new class_374();
    final class_757 gameRenderer = new class_757(this);
    private final class_329 hud = new class_329();
    private final class_1041 window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    private volatile boolean running = true;

    public class_310() {
        instance = this;
        window = class_1041.open(this, WIDTH, HEIGHT, SCALE);
        method_1507(null);
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    /** Runs the task on the game thread. */
    public void execute(Runnable task) {
        // Always queued, even when called on the game thread, where Minecraft's executor runs the
        // task at once.
        tasks.add(task);
    }

    /** getWindow: null without a display. */
    public class_1041 method_22683() {
        return window;
    }

    public class_374 method_1566() {
        return toasts;
    }

    /** getCurrentServerEntry. */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** getNetworkHandler. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** isInSingleplayer. */
    public boolean method_1542() {
        return singleplayer;
    }

    /** setScreen: with no screen and no world, the title screen. */
    public void method_1507(class_437 screen) {
        // A null screen while the player is dead stays null here; Minecraft would show the death
        // screen or request a respawn.
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH / SCALE, HEIGHT / SCALE);
    }

    /** tick. */
    public void method_1574() {
        // Only the player ticks here; Minecraft's tick also runs the screen, the world and the
        // renderers.
        if (field_1724 != null) field_1724.tick();
    }

    /** The game loop, until the window closes or the game is told to quit. */
    public void run() {
        long nextTick = System.nanoTime();
        while (running) {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            for (int ticks = 0; System.nanoTime() >= nextTick && ticks < 10; ticks++) {
                method_1574();
                nextTick += 50_000_000L;
            }
            render(1f - (nextTick - System.nanoTime()) / 50_000_000f);
            if (window != null && !window.poll()) running = false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                running = false;
            }
        }
        disconnect();
        if (window != null) window.close();
    }

    void scheduleStop() {
        running = false;
    }

    private void render(float tickDelta) {
        class_332 context = new class_332(frame, SCALE);
        context.method_25294(0, 0, WIDTH, HEIGHT, field_1687 != null ? 0xFF78A7FF : 0xFF000000);
        if (field_1687 != null) {
            gameRenderer.renderWorld(tickDelta);
            hud.method_1753(context, new class_9779());
        }
        class_437 screen = field_1755;
        if (screen != null) {
            double[] mouse = window == null ? new double[] {-1, -1} : window.cursor(SCALE);
            screen.method_25394(context, (int) mouse[0], (int) mouse[1], tickDelta);
        }
    }

    void saveScreenshot() {
        File file = new File("screenshots", new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(frame, "png", file);
            System.out.println("Saved screenshot as " + file.getName());
        } catch (IOException error) {
            System.out.println("Couldn't save screenshot: " + error);
        }
    }

    void joinServer(class_642 info, Socket socket) {
        serverEntry = info;
        enterWorld(new class_634(this, socket, profileId));
    }

    void openSingleplayer() {
        disconnect();
        singleplayer = true;
        enterWorld(new class_634(this, null, profileId));
    }

    private void enterWorld(class_634 handler) {
        networkHandler = handler;
        field_1687 = new class_638("overworld");
        field_1724 = new class_746(profileId);
        method_1507(null);
    }

    void connectionLost(class_634 handler) {
        if (handler != networkHandler) return;
        disconnect();
        method_1507(new class_419(new class_500(new class_442()), class_2561.method_43470("Соединение потеряно"),
            class_2561.method_43470("Сервер закрыл соединение")));
    }

    /** Leaves the world and the server, if any. */
    void disconnect() {
        if (networkHandler != null) networkHandler.close();
        networkHandler = null;
        serverEntry = null;
        singleplayer = false;
        field_1724 = null;
        field_1687 = null;
    }
}
