/*
 * Gives every test in the package one shared game, started once per JVM by the static block. That
 * block sends standard output into a kept buffer, writes config and death files, starts the
 * launcher with bridge.json, creates a ServerStandIn on PORT and builds the game on a daemon
 * render thread. Tests drive the game through onGame, which runs a task on the game's own executor
 * and waits for it, and they poll for results with await. A test takes a mark with mark or
 * printedMark before it acts, then reads only the frames or output that came after it with expect
 * or printedSince. Nothing is reset between tests, so each one must bring the game to the screen
 * or server it needs, as join, closeScreen and openOverlay do.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.Console;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.java_websocket.WebSocket;

import stubs.launcher.LauncherStandIn;
import stubs.server.ServerStandIn;

/**
 * Test helper: one game for the whole run, started as the loader starts it, in target/game, with the
 * launcher's and a server's stand-ins beside it; what it prints is kept.
 */
final class Game {
    /**
     * The same constant is given to the ServerStandIn, the connect command and the port
     * assertions, so a change here reaches every test that checks the port.
     */
    static final int PORT = 25565;
    static final Launcher launcher;
    static final class_310 client;
    /**
     * Not final because ServerTest closes this server and puts a new one on the same port to test
     * reconnecting.
     */
    static ServerStandIn server;

    /** Standard output, also kept; a class of its own, so the game thread can print while Game starts. */
    private static final class Printed extends java.io.OutputStream {
        /**
         * One buffer shared by every Printed, and also the lock that printedMark and printedSince
         * take; marks are byte counts of this buffer, not character counts.
         */
        static final ByteArrayOutputStream all = new ByteArrayOutputStream();
        /**
         * Read when Printed is constructed, which happens before System.setOut runs in the static
         * block, so this is the real console and the echo never loops back into Printed.
         */
        private final PrintStream out = System.out;

        @Override
        public void write(byte[] bytes, int offset, int length) throws java.io.IOException {
            // Both writes happen under one lock, so the console and the buffer keep the same order
            // when the game thread and the test thread print at once, and printedSince never sees
            // half a write.
            synchronized (all) {
                out.write(bytes, offset, length);
                all.write(bytes, offset, length);
            }
        }

        @Override
        public void write(int b) throws java.io.IOException {
            // A single byte goes through the array form so it takes the same lock.
            write(new byte[] {(byte) b}, 0, 1);
        }
    }

    /** The launcher stand-in, keeping every frame the game sent. */
    static final class Launcher extends LauncherStandIn {
        /**
         * Copy-on-write lets expect scan by index on the test thread while the websocket thread
         * appends; frames are never removed, so an index taken by mark stays valid.
         */
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();

        Launcher(JsonObject state) {
            super(state);
        }

        @Override
        public synchronized void onMessage(WebSocket conn, String text) {
            // The text is parsed as a JSON object before the base class sees it; text that is not
            // a JSON object throws here, and super.onMessage is then not called.
            frames.add(JsonParser.parseString(text).getAsJsonObject());
            super.onMessage(conn, text);
        }
    }

    /** A DrawContext that keeps the text drawn: text, x, y, colour. */
    static final class Drawn extends class_332 {
        /**
         * Each entry is {String text, Integer x, Integer y, Integer colour}; find, clickAt and
         * OverlayTest's toggle read the entries by these positions.
         */
        final List<Object[]> texts = new ArrayList<>();

        Drawn() {
            super(new BufferedImage(854, 480, BufferedImage.TYPE_INT_RGB), 2);
        }

        @Override
        public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
            // The text is recorded with the coordinates it was given before the base class draws
            // it, and clickAt later adds 1 to this x and y.
            texts.add(new Object[] {text.getString(), x, y, color});
            return super.method_27535(renderer, text, x, y, color);
        }

        Object[] find(String start) {
            // Returns the first text with that prefix in drawing order, or null, so when two
            // labels share a prefix the one drawn earlier wins; tests read null as "not on
            // screen".
            return texts.stream().filter(t -> ((String) t[0]).startsWith(start)).findFirst().orElse(null);
        }
    }

    /** The game's thread; a class of its own, since code of Game would wait for Game to start. */
    private static final class RenderThread extends Thread {
        /**
         * Completed as soon as the game object exists and before its run loop starts, so the
         * static block can carry on while the game runs.
         */
        final CompletableFuture<class_310> created = new CompletableFuture<>();

        RenderThread() {
            super("Render thread");
            // A daemon thread, so the game loop, which the tests never stop, does not keep the JVM
            // alive once the tests end.
            setDaemon(true);
        }

        @Override
        public void run() {
            class_310 game = new class_310();
            created.complete(game);
            game.run();
        }
    }

    static {
        try {
            // Must come first so that anything printed during start-up, on any thread, lands in
            // the kept buffer; autoflush pushes each println through at once.
            System.setOut(new PrintStream(new Printed(), true, StandardCharsets.UTF_8));
            Path config = Path.of("config");
            Files.createDirectories(config);
            // Written before the game is built so the mod loads hud true, zoomScale 0.5 and one
            // death point; startsWithLauncher checks exactly these values.
            Files.writeString(config.resolve("launcher-companion.json"), "{\"hud\":true,\"zoomScale\":0.5}");
            Files.writeString(config.resolve("launcher-companion-deaths.json"),
                "[{\"x\":7,\"y\":70,\"z\":-3,\"dimension\":\"Край\"}]");
            launcher = new Launcher(JsonParser.parseString(Files.readString(Path.of("../../../stubs/launcher-state.json"))).getAsJsonObject());
            launcher.start(Path.of("bridge.json"));
            // Set before the render thread starts so the game can see it when it starts.
            System.setProperty("launcher.bridge.file", "bridge.json");
            server = new ServerStandIn(PORT, 150);
            RenderThread thread = new RenderThread();
            thread.start();
            // Waits only until the game object exists, not until it is ready; a failure or a
            // 30-second timeout here becomes ExceptionInInitializerError, and after that any use
            // of Game fails with NoClassDefFoundError.
            client = thread.created.get(30, TimeUnit.SECONDS);
        } catch (Exception error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    private Game() {
    }

    static CompanionMod mod() {
        return CompanionMod.instance();
    }

    /**
     * The task goes through client.execute and the caller blocks for up to 10 seconds; an
     * exception from the task and a timeout both reach the caller as IllegalStateException.
     */
    static <T> T onGame(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        client.execute(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable error) {
                result.completeExceptionally(error);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds from now and the condition is checked every 20 ms; a
        // condition that is already true returns without sleeping, and a timeout fails the test
        // with "what" in the message.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out waiting: " + what);
            Thread.sleep(20);
        }
    }

    /** Waits a few ticks. */
    static void ticks(int count) throws InterruptedException {
        // Counts 50 ms per tick plus 30 ms, so ticks(4) sleeps 230 ms; this is a wall-clock wait
        // and does not check that the game actually ticked.
        Thread.sleep(count * 50L + 30);
    }

    static int mark() {
        // The number of frames received so far, used by expect and sentChat as the index to start
        // reading from.
        return launcher.frames.size();
    }

    /** The first frame of that type that the launcher got after the mark. */
    static JsonObject expect(int mark, String type) throws InterruptedException {
        // A one-element array because the lambda can only capture effectively final locals.
        JsonObject[] found = new JsonObject[1];
        await("frame " + type, () -> {
            List<JsonObject> frames = launcher.frames;
            // Each poll scans again from the mark, so a frame that arrives later is found on the
            // next 20 ms round.
            for (int i = mark; i < frames.size(); i++) {
                if (frames.get(i).get("t").getAsString().equals(type)) found[0] = frames.get(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int printedMark() {
        synchronized (Printed.all) {
            return Printed.all.size();
        }
    }

    static String printedSince(int mark) {
        synchronized (Printed.all) {
            byte[] all = Printed.all.toByteArray();
            // Decoding starts at the byte offset the mark recorded, under the same lock the
            // writers take.
            return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
        }
    }

    static void command(String line) throws Exception {
        int mark = printedMark();
        Console.command(client, line);
        // Output after the mark that contains "> " is taken as the console's reply; the command's
        // effects in the game may still be under way.
        await("console " + line, () -> printedSince(mark).contains("> "));
    }

    /** Joins the server stand-in. */
    static void join() throws Exception {
        // Returns at once when method_1558() is already non-null, so tests can call join without
        // checking first.
        if (client.method_1558() != null) return;
        Console.command(client, "connect 127.0.0.1:" + PORT);
        // Also waits for field_1755 to be null and for mod().currentServer() to be set, so the mod
        // has seen the join as well as the game.
        await("joined", () -> client.method_1558() != null && client.field_1755 == null && mod().currentServer() != null);
    }

    /** Presses the keys together, held as a player holds them. */
    static void hold(String... keys) throws Exception {
        // Keys go down in the order given and come up in reverse after being held 250 ms, so
        // ("shift", "Tab") is Shift held while Tab is pressed; this needs the xdotool program.
        for (String key : keys) xdotool("keydown", key);
        Thread.sleep(250);
        for (int i = keys.length - 1; i >= 0; i--) xdotool("keyup", keys[i]);
        Thread.sleep(150);
    }

    static void xdotool(String action, String key) throws Exception {
        // inheritIO shares this console and the exit code is not checked; the 60 ms pause after
        // each call gives the game time to take the key event.
        new ProcessBuilder("xdotool", action, key).inheritIO().start().waitFor();
        Thread.sleep(60);
    }

    static Drawn draw() {
        return onGame(() -> {
            Drawn drawn = new Drawn();
            // Draws the open screen, field_1755, once into a new Drawn on the game thread; with no
            // screen open this throws inside the task and reaches the caller as
            // IllegalStateException.
            client.field_1755.method_25394(drawn, -1, -1, 0);
            return drawn;
        });
    }

    /** Clicks the button or tab whose label starts so, on the screen as last drawn. */
    static void click(String label) throws Exception {
        // Draws the screen afresh before searching, so the label must be on screen now.
        Object[] text = draw().find(label);
        assertTrue(text != null, "nothing reads " + label);
        clickAt(text);
    }

    static void clickAt(Object[] text) throws Exception {
        // The +1 on both coordinates places the click just inside the label's recorded origin.
        onGame(() -> client.field_1755.method_25402((int) text[1] + 1, (int) text[2] + 1, 0));
    }

    static void key(int key) throws Exception {
        onGame(() -> client.field_1755.method_25404(key, 0, 0));
    }

    static void type(String text) throws Exception {
        onGame(() -> {
            // Each character goes to method_25400 on its own, so text arrives as typed characters;
            // Enter and Backspace must be sent with key.
            for (char chr : text.toCharArray()) client.field_1755.method_25400(chr, 0);
            return null;
        });
    }

    /** Opens the overlay with Shift+Tab, as a player does. */
    static OverlayScreen openOverlay() throws Exception {
        // Presses Shift+Tab only when the overlay is not already open, because the same chord
        // would close it.
        if (!(client.field_1755 instanceof OverlayScreen)) hold("shift", "Tab");
        await("overlay open", () -> client.field_1755 instanceof OverlayScreen);
        return (OverlayScreen) client.field_1755;
    }

    static void closeScreen() throws Exception {
        onGame(() -> {
            client.method_1507(null);
            return null;
        });
    }
}
